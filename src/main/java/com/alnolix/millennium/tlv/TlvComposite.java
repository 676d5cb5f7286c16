/*
 * Holds an ordered list of child TLVs under one tag and writes or parses them as one block.
 * Writing emits this block's tag and length, then each child in list order. Reading first splits
 * the value into raw tagged entries, then hands each declared child the entry with its tag, so the
 * order on the wire does not have to match the list. When messageType is set, add and remove keep
 * the length of this block and of every ancestor in step with its children.
 */
package com.alnolix.millennium.tlv;

import com.alnolix.millennium.BlockSyncException;
import com.alnolix.millennium.communicator.DecodeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * TLV block with a composite structure. 
 *
 */
public class TlvComposite extends Tlv
{
	/**
	 * When true, add and remove update lengthOfValue along the parent chain; when false, lengths
	 * are left as set elsewhere.
	 */
	protected boolean messageType;
	protected LinkedList<Tlv> tlvList;
	/**
	 * Raw entries from the most recent readObject, keyed by tag; readObject replaces it on each
	 * call.
	 */
	protected TlvBinaryCollection tlvTable;

	public TlvComposite(byte[] tagBytes, boolean messageType)
	{
		super(tagBytes);

		tlvList = new LinkedList<Tlv>();

		this.messageType = messageType;
		tlvTable = new TlvBinaryCollection();
		lengthOfValue = 0;
	}

	public int format(byte[] buffer, int offset)
	{
		offset = super.format(buffer, offset);
		Tlv tlv;

		if (tlvList != null)
		{
			ListIterator<Tlv> listIterator = tlvList.listIterator(0);

			while (listIterator.hasNext())
			{
				tlv = listIterator.next();

				offset = tlv.format(buffer, offset);
			}
		}
		
		return offset;
	}

	public void writeObject(OutputStream out) throws IOException
	{
		super.writeObject(out);

		ListIterator<Tlv> listIterator = tlvList.listIterator(0);
		Tlv tlv;

		while (listIterator.hasNext())
		{
			tlv = listIterator.next();
			tlv.writeObject(out);
		}
	}

	public void readObject(InputStream in) throws IOException
	{
		super.readObject(in);
		tlvTable = new TlvBinaryCollection();

		int length = lengthOfValue;
		Tlv tlv;
		byte[] buffer;
		TlvString tlvString;
		BlockSyncException blockSyncException = null;	//Only a reference to the first occurence

		// Each entry is read with an untagged TlvString, which takes whatever tag comes next; the
		// loop stops once the consumed header and value sizes cover lengthOfValue.
		while (length > 0)
		{
			tlvString = new TlvString(null);
			tlvString.readObject(in);
			
			tlvTable.put(tlvString);

			length -= tlvString.getLengthOfTlv();
		}
		
		ListIterator<Tlv> listIterator = tlvList.listIterator(0);
		while (listIterator.hasNext())
		{
			tlv = listIterator.next();
			// Declared children absent from this message, or whose tag occurs more than once in it,
			// get null here and keep their previous values.
			buffer = tlvTable.get(tlv);
			
			if (buffer != null)
			{
				try
				{
					tlv.readObject(new ByteArrayInputStream(buffer));
				}
				catch (BlockSyncException exception)
				{
					// Later children are still read after a BlockSyncException; only the first one
					// is kept and rethrown once all children are done.
					if (blockSyncException == null)
					{
						blockSyncException = exception;
					}
				}
			}
		}

		if (blockSyncException != null) throw blockSyncException;

	}
	
	public Tlv add(int index, Tlv tlv)
	{
		if (index < 0)
		{
			tlvList.add(tlv);
		}
		else
		{
			tlvList.add(index, tlv);
		}

		tlv.parent = this;
			
		if (messageType)
		{
			// The child's size is taken once, here: a TlvByte with a one-byte tag adds 1+1+1 = 3
			// to this block and to each ancestor; later changes to the child's own length are not
			// carried upward.
			int length = tlv.getLengthOfTlv();
			Tlv tlvParent = this;
			
			do
			{
				tlvParent.lengthOfValue += length;
				tlvParent = tlvParent.parent;
			} while (tlvParent != null); 
		}
		return tlv;
	}

	public Tlv add(Tlv tlv)
	{
		return add(-1, tlv);
	}	

	public boolean remove(Tlv tlv) throws DecodeException
	{
		if (tlvList.contains(tlv))
		{
			tlv.parent = null;

			if (messageType)
			{
				// Subtracts the child's current size, which matches what add counted only if the
				// child has not changed since.
				int length = tlv.getLengthOfTlv();
				Tlv tlvParent = this;

				do
				{
					tlvParent.lengthOfValue -= length;
					tlvParent = tlvParent.parent;
				} while (tlvParent != null); 
			}
			
			return tlvList.remove(tlv);
		}
		else
		{
			return false;
		}
	}
	
	public void removeAll() throws DecodeException
	{
		// Removes children from the tail until getLast throws on the empty list.
		try
		{
			while (true) remove(tlvList.getLast());
		}
		catch (NoSuchElementException exception)
		{
			/* No more element to remove */
		}
	}
}
