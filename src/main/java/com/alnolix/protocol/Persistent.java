package com.alnolix.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** An interface implemented by objects that can be saved and loaded to/from a byte stream.
 */

public interface Persistent {
  /** Saves data to the stream.
   *  Note: method responsability to manage LRC and escape char
   *  @throws IOException if an I/O error occured
   */
  public void save(OutputStream out) throws IOException;
  /** Loads data from the stream.
   *  Note: method responsability to manage LRC and escape char
   *  @throws IOException if an I/O error occured
   */
  public void load(InputStream in) throws IOException;
}
