// Stand-in for the terminal device: NOT library code. It plays one terminal, in memory, for the
// tests and the example; the links (LdpLink, ApwLink, IngeStoreLink) carry its TLV orders.
package com.alnolix.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the terminal device: the in-memory state of one terminal and its answers to the TLV
 * orders of the maintenance protocol. Every answer comes from the state:
 * identity, session, code file system (CFS), data file system (DFS), TLV items, IngeTrust state,
 * screen, printer and clock. An order it does not implement gets error 0xFF.
 *
 * <p>Settings (all optional; see the defaults in the code and the README):
 * <pre>
 * standin.serial             serial number (keep 12 characters or more)     SN0123456789
 * standin.manufacturerId     manufacturer id                                ALNOLIX
 * standin.referenceId        reference id = SAP code                        U32SAP01
 * standin.manufacturingDate  yyyy-MM-dd                                     2020-01-15
 * standin.installationDate   yyyy-MM-dd (also the battery date)             2021-03-01
 * standin.romRevision        ROM code revision v.rr                         1.02
 * standin.romReferenceId     ROM code reference id                          ROM00001
 * standin.romDate            yyyy-MM-dd HH:mm                               2019-06-01 10:00
 * standin.asicRevision       v.rr                                           2.01
 * standin.romKeysRevision    v.rr                                           1.00
 * standin.ssaCore            SSA core version string                        X0260Z
 * standin.mntVersion         maintenance version v.rr (two raw bytes)       2.50
 * standin.callReason         call reason byte                               0
 * standin.prekernel          pre-kernel version v.rr, item FC/FA/FF51/DF53  3.10
 * standin.tlv.PATH           extra item for order 0x2A: hex of a whole TLV  (none)
 * standin.cfs.capacity       CFS size in bytes                              8388608
 * standin.cfs.files          initial code files, NAME[:DF71 flags hex],...   KA0512KERNL0
 * standin.dfs.capacity       DFS size in bytes                              4194304
 * standin.dfs.blockSize      DFS block size                                 512
 * standin.blockSize          transfer block size (DF806B)                   1024
 * standin.pageSize           entries per 0x16 / 0x2C reply (error 19 = more) 16
 * standin.formats            accepted download formats (others: error 10)   0
 * standin.ingetrust          NAVA (0x04 gets 0xFF), REGULAR, CAPA, RCLR, RTLS, LOCK   NAVA
 * standin.ingetrust.switch   false: the switch to RTLS (0x04 '2') gets 0xFF   true
 * standin.badCipher          true: a wrong cipher block, no session opens  false
 * standin.unsupportedOrders  order codes (hex) answered with error 0xFF     (none)
 * </pre>
 *
 * <p>Decisions: CFS memory counts each file rounded up to 4 KiB; a deleted file's memory becomes
 * dirty until a defragmentation (0x19, or 0x1A with the defrag bit). DFS memory counts each file
 * rounded up to the block size and one block per directory. DFS paths are split on '/' and '\'
 * (a leading "c:ROOT" is dropped), the first part being the root directory (the application
 * directory); names match without case. DFS times are Unix seconds. The CFS directory record date
 * is YYYY (2 BCD bytes) MM (0-11) DD hh mm, like TlvTimestamp. 0x25/0x27 answer 6 for a missing file
 * in an existing directory, 9 for a missing directory. The custom command D7 07 appends the .pfl
 * file (looked up in every root directory) to the .pfa file of the same directory (created when
 * missing) and answers status 0, or status 6 when no such .pfl exists. DFS orders ignore their
 * DF52 owner name. The extended 0x2B reply holds one volume "C:\" labelled "DFS". IngeTrust order
 * 0x04: '0' gives the state, '2' moves RCLR to RTLS (error 5 from any other state), '1' ends the
 * session. Keep at least one initial code file: the host's CFS listing fails on an empty CFS.
 * The custom commands D7 01 (display) and D7 02 (print) take their text in the default charset,
 * as the APW link's DISPLAY and PRINT do.
 */
public class Terminal {

    /** OCSP responses received (APW OCSP frames append). */
    public final List<byte[]> ocspResponses = Collections.synchronizedList(new ArrayList<byte[]>());

    private static final int CFS_UNIT = 4096;

    private final Properties settings;
    private final SecureRandom random = new SecureRandom();

    // identity
    private final String serial;
    private final String referenceId;
    private final byte[] ff7a;

    // session
    private boolean sessionOpen;
    private boolean authenticated;
    private boolean ended;
    private int closeMode = -1;
    private final List<Integer> orderCodes = new ArrayList<Integer>();
    private int lastSequence = -1;
    private String ingeTrust;

    // CFS
    private final Map<String, CodeFile> cfs = new LinkedHashMap<String, CodeFile>();
    private final long cfsCapacity;
    private long dirty;
    private int nextAddress = 0x10000;
    private Calendar cfsUpdate = Calendar.getInstance();

    // DFS
    private final Node dfsRoot = new Node("", true);
    private final long dfsCapacity;
    private final int dfsBlock;

    // TLV items read by 0x2A, by upper-case path
    private final Map<String, byte[]> items = new HashMap<String, byte[]>();

    // transfers in progress
    private Download download;
    private byte[] upload;
    private int uploadPos;

    private final int blockSize;
    private final int pageSize;
    private final Set<Integer> formats = new HashSet<Integer>();
    private final Set<Integer> unsupported = new HashSet<Integer>();

    // screen, printer, clock
    private final Map<Integer, StringBuilder> screen = new TreeMap<Integer, StringBuilder>();
    private final StringBuilder printed = new StringBuilder();
    private long clockOffset;
    private Calendar callScheduling;

    // the other processors of a multi-processor terminal (ApwLink), by id
    private final Map<Integer, Terminal> processors = new HashMap<Integer, Terminal>();

    public Terminal(Properties settings) {
        this.settings = settings == null ? new Properties() : settings;
        serial = get("standin.serial", "SN0123456789");
        referenceId = get("standin.referenceId", "U32SAP01");
        ff7a = tlv("FF7A", cat(tlv("DF8004", ascii(get("standin.manufacturerId", "ALNOLIX"))),
                tlv("DF8005", ascii(serial)),
                tlv("DF8006", ascii(referenceId)),
                tlv("DF8007", date(get("standin.manufacturingDate", "2020-01-15")))));
        ingeTrust = get("standin.ingetrust", "NAVA").toUpperCase();
        cfsCapacity = Long.parseLong(get("standin.cfs.capacity", "8388608"));
        dfsCapacity = Long.parseLong(get("standin.dfs.capacity", "4194304"));
        dfsBlock = Integer.parseInt(get("standin.dfs.blockSize", "512"));
        blockSize = Integer.parseInt(get("standin.blockSize", "1024"));
        pageSize = Integer.parseInt(get("standin.pageSize", "16"));
        for (String f : list(get("standin.formats", "0"))) {
            formats.add(Integer.valueOf(f));
        }
        for (String o : list(get("standin.unsupportedOrders", ""))) {
            unsupported.add(Integer.valueOf(o, 16));
        }
        String[] pk = get("standin.prekernel", "3.10").split("\\.");
        items.put("FC/FA/FF51/DF53", new byte[] { (byte) 0xDF, 0x53, 2,
                (byte) Integer.parseInt(pk[0]), (byte) Integer.parseInt(pk.length > 1 ? pk[1] : "0", 16) });
        for (String key : this.settings.stringPropertyNames()) {
            if (key.startsWith("standin.tlv.")) {
                items.put(key.substring(12).toUpperCase(), hex(this.settings.getProperty(key)));
            }
        }
        for (String f : list(get("standin.cfs.files", "KA0512KERNL0"))) {
            String[] p = f.split(":");
            byte[] content = codeFile(p[0], p.length > 1 ? Integer.parseInt(p[1], 16) : 0);
            store(new CodeFile(p[0], content, readOne(content, 0).raw(content)));
        }
    }

    public Properties getSettings() {
        return settings;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * The terminal state of another processor (id) of a multi-processor terminal, kept from one call
     * to the next: the same settings, its serial number ending in the id instead of the last character.
     */
    public synchronized Terminal processor(int id) {
        Terminal t = processors.get(Integer.valueOf(id));
        if (t == null) {
            Properties s = new Properties();
            s.putAll(settings);
            s.setProperty("standin.serial", serial.substring(0, serial.length() - 1) + id);
            t = new Terminal(s);
            processors.put(Integer.valueOf(id), t);
        }
        return t;
    }

    // ---------------------------------------------------------------------------------------------
    // Orders

    /**
     * One whole TLV order message, exactly as TlvMessage.save() wrote it, to one whole reply.
     */
    public synchronized byte[] handle(byte[] order) throws IOException {
        Order o = new Order(order);
        orderCodes.add(Integer.valueOf(o.code));
        lastSequence = o.seq;
        Reply r = new Reply();
        if (unsupported.contains(Integer.valueOf(o.code))) {
            r.error = 0xFF;
        }
        else {
            answer(o, r);
        }
        return r.build(o);
    }

    private void answer(Order o, Reply r) {
        switch (o.code) {
        case 0x00: identify(r); break;
        case 0x01: authenticate(o, r); break;
        case 0x04: ingeTrustOrder(o, r); break;
        case 0x12: r.error = deleteCode(o.str("DF52")); break;
        case 0x14: deleteApplication(o, r); break;
        case 0x16: cfsDirectory(o, r); break;
        case 0x17: codeHeader(o, r); break;
        case 0x18: r.field("DF8068", status(cfsUsed(), dirty, cfsFree())); break;
        case 0x19: dirty = 0; break;
        case 0x1A: close(o); break;
        case 0x20: r.error = makeDirectory(o.str("DF8064")); break;
        case 0x21: r.error = removeDirectory(o.str("DF8064")); break;
        case 0x22: r.error = rename(o.str("DF8064"), o.str("DF8067"), true); break;
        case 0x25: r.error = deleteData(o.str("DF8064")); break;
        case 0x27: r.error = rename(o.str("DF8064"), o.str("DF8067"), false); break;
        case 0x29: listDirectory(o, r, false); break;
        case 0x2A: readItem(o, r); break;
        case 0x2B: dfsStatus(o, r); break;
        case 0x2C: listDirectory(o, r, true); break;
        case 0x30: startDownload(o, r); break;
        case 0x31: startCodeUpload(o, r); break;
        case 0x32: startDataDownload(o, r); break;
        case 0x33: startDataUpload(o, r); break;
        case 0x34: block(o, r); break;
        case 0x35: uploadBlock(o, r); break;
        case 0x40:
        case 0x41: generic(o, r); break;
        default: r.error = 0xFF;
        }
    }

    private void identify(Reply r) {
        r.field("DF8065", new byte[] { (byte) Integer.parseInt(get("standin.callReason", "0")) });
        r.field("FF78", cat(tlv("DF8000", revision(get("standin.asicRevision", "2.01"))),
                tlv("DF8001", revision(get("standin.romKeysRevision", "1.00"))),
                tlv("DF53", revision(get("standin.romRevision", "1.02"))),
                tlv("DF54", timestamp(get("standin.romDate", "2019-06-01 10:00"))),
                tlv("DF55", ascii(get("standin.romReferenceId", "ROM00001")))));
        byte[] installed = date(get("standin.installationDate", "2021-03-01"));
        r.field("FF5E", cat(tlv("DF57", ascii(get("standin.installationDate", "2021-03-01"))),
                tlv("DF8008", installed), tlv("DF8009", installed)));
        r.raw(ff7a);
        String[] mnt = get("standin.mntVersion", "2.50").split("\\.");
        r.field("DF8070", new byte[] { (byte) Integer.parseInt(mnt[0]), (byte) Integer.parseInt(mnt.length > 1 ? mnt[1] : "0") });
        r.field("DF8071", ascii(get("standin.ssaCore", "X0260Z")));
        sessionOpen = true;
        authenticated = false;
        ended = false;
    }

    /**
     * The cipher block that TlvManager.authenticate checks: 40, FF7A as sent in 0x8000, the DF52
     * server name TLV as received, S (signature bytes 41..56), the terminal's T, then stuffing.
     */
    private void authenticate(Order o, Reply r) {
        byte[] sig = null;
        Item block = o.security("FF8061");
        if (block != null) {
            Item d8 = find(parse(block.value, 0, block.value.length), "D8");
            sig = d8 == null ? null : d8.value;
        }
        byte[] server = o.headerRaw("DF52");
        if (sig == null || sig.length < 57 || server == null) {
            r.error = 5;
            return;
        }
        byte[] t = new byte[16];
        random.nextBytes(t);
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        c.write(0x40);
        c.write(ff7a, 0, ff7a.length);
        c.write(server, 0, server.length);
        c.write(sig, 41, 16);
        c.write(t, 0, 16);
        int k = 128 - c.size();
        for (int i = 0; i < k; i++) {
            c.write(k);
        }
        byte[] cipher = c.toByteArray();
        authenticated = !Boolean.parseBoolean(get("standin.badCipher", "false"));
        if (!authenticated) {
            cipher[0] = 0x41;
            sessionOpen = false;
        }
        r.field("DF8063", cipher);
    }

    private void ingeTrustOrder(Order o, Reply r) {
        if (ingeTrust.equals("NAVA")) {
            r.error = 0xFF;
            return;
        }
        int option = o.num("DF8065", '0');
        if (option == '0') {
            r.data = ingeTrust.equals("REGULAR") ? new byte[0] : ascii(ingeTrust);
        }
        else if (option == '2') {
            if (!Boolean.parseBoolean(get("standin.ingetrust.switch", "true"))) {
                r.error = 0xFF;
            }
            else if (ingeTrust.equals("RCLR")) {
                ingeTrust = "RTLS";
            }
            else {
                r.error = 5;
            }
        }
        else if (option == '1') {
            closeSession();
            ended = true;
        }
        else {
            r.error = 0xFF;
        }
    }

    private void close(Order o) {
        int mode = o.num("DF8065", 0);
        if ((mode & 0x04) != 0) {
            dirty = 0;
        }
        closeMode = mode;
        closeSession();
        ended = true;
    }

    /** Returns true once after an order that ends the session (close, IngeTrust renew). */
    synchronized boolean sessionEnded() {
        boolean e = ended;
        ended = false;
        return e;
    }

    // ---------------------------------------------------------------------------------------------
    // CFS

    private void cfsDirectory(Order o, Reply r) {
        int index = o.num("DF8069", 0);
        List<CodeFile> files = new ArrayList<CodeFile>(cfs.values());
        int end = Math.min(files.size(), index + pageSize);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (index == 0) {
            byte[] h = new byte[14];
            h[0] = 1;
            le(h, 6, 14 + files.size() * 20, 2);
            System.arraycopy(timestamp(cfsUpdate), 0, h, 8, 6);
            out.write(h, 0, h.length);
        }
        for (int i = index; i < end; i++) {
            CodeFile f = files.get(i);
            byte[] e = new byte[20];
            byte[] n = ascii(f.name);
            System.arraycopy(n, 0, e, 0, Math.min(12, n.length));
            le(e, 12, f.content.length, 4);
            le(e, 16, f.address, 4);
            out.write(e, 0, e.length);
        }
        r.data = out.toByteArray();
        r.error = end < files.size() ? 19 : 0;
    }

    private void codeHeader(Order o, Reply r) {
        CodeFile f = cfs.get(o.str("DF52"));
        if (f == null) {
            r.error = 6;
        }
        else {
            r.data = f.header;
        }
    }

    private int deleteCode(String name) {
        CodeFile f = cfs.remove(name);
        if (f == null) {
            return 6;
        }
        dirty += round(f.content.length, CFS_UNIT);
        cfsUpdate = Calendar.getInstance();
        return 0;
    }

    /** 0x14: the configuration file and every code file its template (FB/FF73/DF52) names. */
    private void deleteApplication(Order o, Reply r) {
        String name = o.str("DF52");
        CodeFile cfg = cfs.get(name);
        if (cfg == null) {
            r.error = 6;
            return;
        }
        List<String> names = new ArrayList<String>();
        Item fe = readOne(cfg.header, 0);
        Item fb = find(parse(fe.value, 0, fe.value.length), "FB");
        Item ff73 = fb == null ? null : find(parse(fb.value, 0, fb.value.length), "FF73");
        if (ff73 != null) {
            for (Item i : parse(ff73.value, 0, ff73.value.length)) {
                if (i.tag.equals("DF52")) {
                    names.add(trim(i.value));
                }
            }
        }
        deleteCode(name);
        for (String n : names) {
            deleteCode(n);
        }
    }

    private long cfsUsed() {
        long used = 0;
        for (CodeFile f : cfs.values()) {
            used += round(f.content.length, CFS_UNIT);
        }
        return used;
    }

    private long cfsFree() {
        return Math.max(0, cfsCapacity - cfsUsed() - dirty);
    }

    private void store(CodeFile f) {
        f.address = nextAddress;
        nextAddress += round(f.content.length, CFS_UNIT);
        cfs.put(f.name, f);
        cfsUpdate = Calendar.getInstance();
    }

    /** A code file of the given name made of a header only (used for the initial files). */
    private static byte[] codeFile(String name, int flags) {
        Calendar now = Calendar.getInstance();
        byte[] id = cat(tlv("DF59", new byte[1]), tlv("DF5A", new byte[1]), tlv("DF5B", new byte[1]),
                tlv("DF5C", ascii("UNSIGNED        ")));
        byte[] rev = new byte[2];
        if (name.length() == 12 && name.substring(2, 6).matches("[0-9]{4}")) {
            rev = hex(name.substring(2, 6));
        }
        byte[] ident = cat(tlv("DF52", ascii(name)), tlv("DF53", rev), tlv("DF54", timestamp(now)),
                tlv("DF55", ascii("STANDIN")), tlv("DF56", new byte[1]), tlv("DF57", new byte[2]),
                tlv("DF58", new byte[4]), tlv("DF5D", new byte[4]), tlv("DF63", new byte[4]), tlv("DF64", new byte[4]),
                tlv("DF65", new byte[4]), tlv("DF66", new byte[4]), tlv("DF67", new byte[4]));
        byte[] fb = tlv("FB", tlv("DF71", new byte[] { (byte) (flags >> 8), (byte) flags }));
        return tlv("FE", cat(tlv("FA", cat(tlv("FF50", id), tlv("FF51", ident))), tlv("D8", new byte[128]),
                tlv("D9", new byte[20]), fb));
    }

    // ---------------------------------------------------------------------------------------------
    // Transfers

    private void startDownload(Order o, Reply r) {
        download = null;
        int type = o.num("DF8065", 0);
        if (!formats.contains(Integer.valueOf(type & 0x7F))) {
            r.error = 10;
            return;
        }
        Item ff70 = o.security("FF70");
        download = new Download();
        download.replaced = o.str("DF52");
        download.signature = (type & 0x80) == 0 ? null : ff70 != null ? ff70.value : new byte[0];
        r.field("DF806B", le(blockSize, 2));
    }

    private void startDataDownload(Order o, Reply r) {
        String path = o.str("DF8064");
        String newName = o.str("DF8067");
        Node dir = resolve(parent(path));
        String name = last(path);
        if (dir == null || !dir.dir || name == null) {
            r.error = 9;
            return;
        }
        if (newName == null && dir.children.containsKey(name)) {
            r.error = 4;
            return;
        }
        startDownload(o, r);
        if (download != null) {
            download.dir = dir;
            download.path = name;
            download.newName = newName;
        }
    }

    private void block(Order o, Reply r) {
        int n = o.num("DF806C", 0);
        r.field("DF806C", le(n, 2));
        if (download == null) {
            r.error = 5;
            return;
        }
        if (n != 0) {
            download.buffer.write(o.data, 0, o.data.length);
            return;
        }
        Download d = download;
        download = null;
        r.error = d.dir == null ? finishCode(d) : finishData(d);
    }

    private int finishCode(Download d) {
        byte[] content = d.buffer.toByteArray();
        Item fe = content.length > 0 ? readOne(content, 0) : null;
        if (fe == null || !fe.tag.equals("FE")) {
            return 5;
        }
        Item fa = find(parse(fe.value, 0, fe.value.length), "FA");
        Item ff51 = fa == null ? null : find(parse(fa.value, 0, fa.value.length), "FF51");
        Item df52 = ff51 == null ? null : find(parse(ff51.value, 0, ff51.value.length), "DF52");
        if (df52 == null) {
            return 5;
        }
        String name = trim(df52.value);
        if (cfs.containsKey(name) && !name.equals(d.replaced)) {
            return 4;
        }
        if (round(content.length, CFS_UNIT) > cfsFree()) {
            return 2;
        }
        if (d.replaced != null) {
            deleteCode(d.replaced);
        }
        CodeFile f = new CodeFile(name, content, fe.raw(content));
        f.signature = d.signature;
        store(f);
        return 0;
    }

    private int finishData(Download d) {
        byte[] content = d.buffer.toByteArray();
        Node old = d.dir.children.get(d.path);
        long freed = old == null || d.newName == null ? 0 : round(old.data.length, dfsBlock);
        if (round(content.length, dfsBlock) > dfsFree() + freed) {
            return 2;
        }
        if (d.newName != null) {
            d.dir.children.remove(d.path);
        }
        Node f = new Node(d.newName != null ? d.newName : d.path, false);
        f.data = content;
        f.signature = d.signature;
        d.dir.children.put(f.name, f);
        d.dir.touch();
        return 0;
    }

    private void startCodeUpload(Order o, Reply r) {
        CodeFile f = cfs.get(o.str("DF52"));
        if (f == null) {
            r.error = 6;
        }
        else if (o.num("DF8065", 0) != 0) {
            r.error = 10;
        }
        else {
            startUpload(f.content, r);
        }
    }

    private void startDataUpload(Order o, Reply r) {
        Node f = resolve(o.str("DF8064"));
        if (f == null || f.dir) {
            r.error = 9;
        }
        else if (o.num("DF8065", 0) != 0) {
            r.error = 10;
        }
        else {
            startUpload(f.data, r);
        }
    }

    private void startUpload(byte[] data, Reply r) {
        upload = data;
        uploadPos = 0;
        r.field("DF806B", le(blockSize, 2));
    }

    private void uploadBlock(Order o, Reply r) {
        int k = o.num("DF806C", 0);
        if (upload == null || uploadPos >= upload.length) {
            if (upload == null) {
                r.error = 5;
            }
            upload = null;
            r.field("DF806C", le(0, 2));
            return;
        }
        int len = Math.min(blockSize, upload.length - uploadPos);
        r.data = Arrays.copyOfRange(upload, uploadPos, uploadPos + len);
        uploadPos += len;
        r.field("DF806C", le((k + 1) & 0xFFFF, 2));
    }

    // ---------------------------------------------------------------------------------------------
    // DFS

    private int makeDirectory(String path) {
        Node dir = resolve(parent(path));
        String name = last(path);
        if (dir == null || !dir.dir) {
            return 9;
        }
        if (name == null || dir.children.containsKey(name)) {
            return 4;
        }
        if (dfsFree() < dfsBlock) {
            return 2;
        }
        dir.children.put(name, new Node(name, true));
        dir.touch();
        return 0;
    }

    private int removeDirectory(String path) {
        Node dir = resolve(parent(path));
        String name = last(path);
        Node n = dir == null || name == null ? null : dir.children.get(name);
        if (n == null || !n.dir) {
            return 9;
        }
        dir.children.remove(name);
        dir.touch();
        return 0;
    }

    private int deleteData(String path) {
        Node dir = resolve(parent(path));
        String name = last(path);
        if (dir == null || !dir.dir || name == null) {
            return 9;
        }
        Node n = dir.children.get(name);
        if (n == null) {
            return 6;
        }
        if (n.dir) {
            return 9;
        }
        dir.children.remove(name);
        dir.touch();
        return 0;
    }

    private int rename(String path, String newName, boolean directory) {
        Node dir = resolve(parent(path));
        String name = last(path);
        if (dir == null || !dir.dir || name == null || newName == null) {
            return 9;
        }
        Node n = dir.children.get(name);
        if (n == null || n.dir != directory) {
            return directory || n != null ? 9 : 6;
        }
        if (dir.children.containsKey(newName) && !newName.equalsIgnoreCase(name)) {
            return 4;
        }
        dir.children.remove(name);
        n.name = newName;
        dir.children.put(newName, n);
        n.touch();
        dir.touch();
        return 0;
    }

    private void listDirectory(Order o, Reply r, boolean extended) {
        Node dir = resolve(o.str("DF8064"));
        if (dir == null || !dir.dir) {
            r.error = 9;
            return;
        }
        List<Node> entries = new ArrayList<Node>(dir.children.values());
        int index = extended ? o.num("DF8069", 0) : 0;
        int end = extended ? Math.min(entries.size(), index + pageSize) : entries.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = index; i < end; i++) {
            Node n = entries.get(i);
            byte[] e = new byte[extended ? 24 : 12];
            byte[] name = ascii(n.name);
            System.arraycopy(name, 0, e, 0, Math.min(12, name.length));
            if (extended) {
                le(e, 12, n.dir ? 1 : 0, 4);
                le(e, 16, n.dir ? 0 : n.data.length, 4);
                le(e, 20, (int) (n.time / 1000), 4);
            }
            out.write(e, 0, e.length);
        }
        r.data = out.toByteArray();
        r.error = end < entries.size() ? 19 : 0;
    }

    private void dfsStatus(Order o, Reply r) {
        long used = dfsUsed(dfsRoot);
        if (o.num("DF8065", 0) == 1) {
            byte[] v = new byte[30];
            v[0] = 1;
            System.arraycopy(ascii("C:\\"), 0, v, 1, 3);
            System.arraycopy(ascii("DFS"), 0, v, 5, 3);
            le(v, 18, dfsBlock, 4);
            le(v, 22, (int) (dfsCapacity / dfsBlock), 4);
            le(v, 26, (int) (dfsFree() / dfsBlock), 4);
            r.data = v;
        }
        else {
            r.field("DF8068", status(used, 0, dfsFree()));
        }
    }

    private long dfsUsed(Node n) {
        long used = 0;
        for (Node c : n.children.values()) {
            used += c.dir ? dfsBlock + dfsUsed(c) : round(c.data.length, dfsBlock);
        }
        return used;
    }

    private long dfsFree() {
        return Math.max(0, dfsCapacity - dfsUsed(dfsRoot));
    }

    /** The node at a path, or null. */
    private Node resolve(List<String> parts) {
        Node n = dfsRoot;
        for (String p : parts) {
            n = n.dir ? n.children.get(p) : null;
            if (n == null) {
                return null;
            }
        }
        return n;
    }

    private Node resolve(String path) {
        return path == null ? null : resolve(split(path));
    }

    private static List<String> split(String path) {
        if (path.regionMatches(true, 0, "c:ROOT", 0, 6)) {
            path = path.substring(6);
        }
        List<String> parts = new ArrayList<String>();
        for (String p : path.split("[/\\\\]+")) {
            if (p.length() > 0) {
                parts.add(p);
            }
        }
        return parts;
    }

    private static List<String> parent(String path) {
        List<String> parts = path == null ? new ArrayList<String>() : split(path);
        return parts.isEmpty() ? parts : parts.subList(0, parts.size() - 1);
    }

    private static String last(String path) {
        List<String> parts = path == null ? new ArrayList<String>() : split(path);
        return parts.isEmpty() ? null : parts.get(parts.size() - 1);
    }

    // ---------------------------------------------------------------------------------------------
    // TLV items, generic orders

    private void readItem(Order o, Reply r) {
        String path = o.str("DF8064");
        byte[] item = path == null ? null : items.get(path.toUpperCase());
        if (item == null) {
            r.error = 9;
        }
        else {
            r.data = item;
        }
    }

    /** Generic orders 0x40/0x41: the IngeStore custom commands D7 01 (display), 02 (print), 07 (merge). */
    private void generic(Order o, Reply r) {
        byte[] d = o.data;
        if (d.length < 3 || (d[0] & 0xFF) != 0xD7 || (d[1] != 1 && d[1] != 2 && d[1] != 7)) {
            r.error = 0xFF;
            return;
        }
        // the merge's file name is read like the names of the DFS orders
        String text = cstring(d, 3, d[1] == 7 ? java.nio.charset.StandardCharsets.ISO_8859_1
                : java.nio.charset.Charset.defaultCharset());
        int status = 0;
        if (d[1] == 1) {
            display(d[2] & 0xFF, 0, text);
        }
        else if (d[1] == 2) {
            print(text);
        }
        else {
            status = merge(text);
        }
        r.data = new byte[] { (byte) (status >>> 24), (byte) (status >>> 16), (byte) (status >>> 8), (byte) status };
    }

    private int merge(String pfl) {
        if (!pfl.toLowerCase().endsWith(".pfl")) {
            return 6;
        }
        for (Node app : dfsRoot.children.values()) {
            Node profile = app.dir ? app.children.get(pfl) : null;
            if (profile != null && !profile.dir) {
                String pfaName = pfl.substring(0, pfl.length() - 4) + ".pfa";
                Node pfa = app.children.get(pfaName);
                if (pfa == null) {
                    pfa = new Node(pfaName, false);
                    pfa.data = new byte[0];
                    app.children.put(pfaName, pfa);
                }
                pfa.data = cat(pfa.data, profile.data);
                pfa.touch();
                app.touch();
                return 0;
            }
        }
        return 6;
    }

    // ---------------------------------------------------------------------------------------------
    // Screen, printer, clock, session

    public synchronized void display(int line, int column, String text) {
        StringBuilder sb = screen.get(Integer.valueOf(line));
        if (sb == null) {
            sb = new StringBuilder();
            screen.put(Integer.valueOf(line), sb);
        }
        while (sb.length() < column) {
            sb.append(' ');
        }
        sb.replace(column, Math.min(sb.length(), column + text.length()), text);
    }

    public synchronized void clearScreen() {
        screen.clear();
    }

    public synchronized String getScreenLine(int line) {
        StringBuilder sb = screen.get(Integer.valueOf(line));
        int end = sb == null ? 0 : sb.length();
        while (end > 0 && sb.charAt(end - 1) == ' ') {
            end--;
        }
        return end == 0 ? "" : sb.substring(0, end);
    }

    public synchronized void print(String text) {
        printed.append(text);
    }

    public synchronized String getPrinted() {
        return printed.toString();
    }

    public synchronized Calendar getClock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return c;
    }

    public synchronized void setClock(Calendar c) {
        clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
    }

    public synchronized Calendar getCallScheduling() {
        return callScheduling == null ? null : (Calendar) callScheduling.clone();
    }

    public synchronized void setCallScheduling(Calendar c) {
        callScheduling = c == null ? null : (Calendar) c.clone();
    }

    public synchronized boolean isSessionOpen() {
        return sessionOpen;
    }

    /** Closes this terminal's session and those of its other processors. */
    public synchronized void closeSession() {
        for (Terminal t : processors.values()) {
            t.closeSession();
        }
        sessionOpen = false;
        authenticated = false;
        download = null;
        upload = null;
    }

    /** The DF8065 mode of the last close order 0x1A (0 when it had none), or -1 before any. */
    public synchronized int getCloseMode() {
        return closeMode;
    }

    /** CFS memory: used, dirty and free bytes, as order 0x18 answers them. */
    public synchronized long[] getCfsMemory() {
        return new long[] { cfsUsed(), dirty, cfsFree() };
    }

    /** The code of every order received so far, in order. */
    public synchronized List<Integer> getOrderCodes() {
        return new ArrayList<Integer>(orderCodes);
    }

    /** The sequence number of the last order received, or -1 before any. */
    public synchronized int getLastSequence() {
        return lastSequence;
    }

    /** True after a successful authentication, until the session closes. */
    public synchronized boolean isAuthenticated() {
        return authenticated;
    }

    /** Names of the code files, in CFS order. */
    public synchronized List<String> getCodeFileNames() {
        return new ArrayList<String>(cfs.keySet());
    }

    /** The FF70 signature of a code file downloaded with file type |0x80 (empty without FF70), or null when unsigned. */
    public synchronized byte[] getSignature(String codeFile) {
        CodeFile f = cfs.get(codeFile);
        return f == null ? null : f.signature;
    }

    /** The content of a DFS file ("APPDIR/dir/file"), or null. */
    public synchronized byte[] getDataFile(String path) {
        Node n = resolve(path);
        return n == null || n.dir ? null : n.data.clone();
    }

    /** The FF70 signature of a DFS file written with file type |0x80 (empty without FF70), or null when unsigned. */
    public synchronized byte[] getDataSignature(String path) {
        Node n = resolve(path);
        return n == null || n.dir ? null : n.signature;
    }

    // ---------------------------------------------------------------------------------------------
    // State classes

    private static final class CodeFile {
        final String name;
        final byte[] content;
        final byte[] header;
        byte[] signature;
        int address;

        CodeFile(String name, byte[] content, byte[] header) {
            this.name = name;
            this.content = content;
            this.header = header;
        }
    }

    private static final class Node {
        String name;
        final boolean dir;
        final Map<String, Node> children = new TreeMap<String, Node>(String.CASE_INSENSITIVE_ORDER);
        byte[] data = new byte[0];
        byte[] signature;
        long time = System.currentTimeMillis();

        Node(String name, boolean dir) {
            this.name = name;
            this.dir = dir;
        }

        void touch() {
            time = System.currentTimeMillis();
        }
    }

    private static final class Download {
        String replaced;
        Node dir;
        String path;
        String newName;
        byte[] signature;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    }

    // ---------------------------------------------------------------------------------------------
    // Messages

    /** A parsed order: FF8060 header fields, security TLVs (FF8061, FF70) and additional data. */
    private static final class Order {
        final int code;
        final int seq;
        final byte[] data;
        final byte[] message;
        final List<Item> header;
        final List<Item> security;

        Order(byte[] m) throws IOException {
            message = m;
            Item h = readOne(m, 0);
            if (h == null || !h.tag.equals("FF8060")) {
                throw new IOException("Not a TLV order");
            }
            header = parse(h.value, 0, h.value.length);
            Item id = find(header, "DF8062");
            if (id == null || id.value.length != 8) {
                throw new IOException("Order without DF8062");
            }
            code = le(id.value, 0, 2);
            seq = le(id.value, 2, 2);
            int dataStart = m.length - le(id.value, 4, 4);
            if (dataStart < h.end || dataStart > m.length) {
                throw new IOException("Bad additional data length");
            }
            data = Arrays.copyOfRange(m, dataStart, m.length);
            security = parse(m, h.end, dataStart);
        }

        Item security(String tag) {
            return find(security, tag);
        }

        String str(String tag) {
            Item i = find(header, tag);
            return i == null ? null : trim(i.value);
        }

        int num(String tag, int dflt) {
            Item i = find(header, tag);
            return i == null || i.value.length == 0 ? dflt : le(i.value, 0, Math.min(4, i.value.length));
        }

        byte[] headerRaw(String tag) {
            Item i = find(header, tag);
            return i == null ? null : i.raw(i.source);
        }
    }

    /** A reply being built: error code, header fields and additional data. */
    private static final class Reply {
        int error;
        final ByteArrayOutputStream fields = new ByteArrayOutputStream();
        byte[] data = new byte[0];

        void field(String tag, byte[] value) {
            raw(tlv(tag, value));
        }

        void raw(byte[] tlv) {
            fields.write(tlv, 0, tlv.length);
        }

        byte[] build(Order o) {
            byte[] id = new byte[8];
            le(id, 0, o.code | 0x8000, 2);
            le(id, 2, o.seq, 2);
            le(id, 4, data.length, 4);
            return cat(tlv("FF8060", cat(tlv("DF8062", id), tlv("DF8066", new byte[] { (byte) error }), fields.toByteArray())), data);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // TLV and byte helpers

    private static final class Item {
        String tag;
        byte[] value;
        byte[] source;
        int start;
        int end;

        byte[] raw(byte[] src) {
            return Arrays.copyOfRange(src, start, end);
        }
    }

    /** Reads the TLV at off (BER tag of at most 4 bytes, length 1-4 bytes), or null past the end. */
    private static Item readOne(byte[] b, int off) {
        if (off >= b.length) {
            return null;
        }
        Item it = new Item();
        it.source = b;
        it.start = off;
        int p = off;
        if ((b[p++] & 0x1F) == 0x1F) {
            while (p < b.length && (b[p] & 0x80) != 0 && p - off < 3) {
                p++;
            }
            p++;
        }
        StringBuilder tag = new StringBuilder();
        for (int i = off; i < p && i < b.length; i++) {
            tag.append(String.format("%02X", b[i] & 0xFF));
        }
        it.tag = tag.toString();
        if (p >= b.length) {
            return null;
        }
        int len = b[p++] & 0xFF;
        if (len >= 0x80) {
            int n = len & 0x7F;
            len = 0;
            for (int i = 0; i < n && p < b.length; i++) {
                len = (len << 8) | (b[p++] & 0xFF);
            }
        }
        if (p + len > b.length) {
            return null;
        }
        it.value = Arrays.copyOfRange(b, p, p + len);
        it.end = p + len;
        return it;
    }

    private static List<Item> parse(byte[] b, int off, int end) {
        List<Item> list = new ArrayList<Item>();
        byte[] src = off == 0 && end == b.length ? b : Arrays.copyOfRange(b, off, end);
        int p = 0;
        Item it;
        while ((it = readOne(src, p)) != null) {
            list.add(it);
            p = it.end;
        }
        return list;
    }

    private static Item find(List<Item> list, String tag) {
        for (Item i : list) {
            if (i.tag.equals(tag)) {
                return i;
            }
        }
        return null;
    }

    /** Encodes a TLV with the minimal length form. */
    static byte[] tlv(String tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] t = hex(tag);
        out.write(t, 0, t.length);
        int len = value.length;
        if (len < 0x80) {
            out.write(len);
        }
        else if (len < 0x100) {
            out.write(0x81);
            out.write(len);
        }
        else if (len < 0x10000) {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len);
        }
        else {
            out.write(0x83);
            out.write(len >> 16);
            out.write(len >> 8);
            out.write(len);
        }
        out.write(value, 0, len);
        return out.toByteArray();
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    static byte[] hex(String s) {
        s = s.replaceAll("\\s", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] ascii(String s) {
        try {
            return s.getBytes("ISO-8859-1");
        }
        catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes as text, without the trailing NUL and space padding. */
    private static String trim(byte[] b) {
        int end = b.length;
        while (end > 0 && (b[end - 1] == 0 || b[end - 1] == ' ')) {
            end--;
        }
        return new String(b, 0, end, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static String cstring(byte[] b, int off, java.nio.charset.Charset charset) {
        int end = off;
        while (end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, charset);
    }

    static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    static void le(byte[] b, int off, long v, int n) {
        for (int i = 0; i < n; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    private static byte[] le(int v, int n) {
        byte[] b = new byte[n];
        le(b, 0, v, n);
        return b;
    }

    private static byte[] status(long used, long dirty, long free) {
        byte[] b = new byte[12];
        le(b, 0, used, 4);
        le(b, 4, dirty, 4);
        le(b, 8, free, 4);
        return b;
    }

    private static long round(long size, int unit) {
        return (size + unit - 1) / unit * unit;
    }

    private static byte bcd(int v) {
        return (byte) (((v / 10) << 4) | (v % 10));
    }

    /** TlvRevision: "v.rr" as two BCD bytes. */
    private static byte[] revision(String s) {
        String[] p = s.split("\\.");
        return new byte[] { bcd(Integer.parseInt(p[0])), bcd(Integer.parseInt(p.length > 1 ? p[1] : "0")) };
    }

    /** TlvDate: YY YY MM DD in BCD, month 0-11. */
    private static byte[] date(String s) {
        Calendar c = calendar(s, "yyyy-MM-dd");
        int y = c.get(Calendar.YEAR);
        return new byte[] { bcd(y / 100), bcd(y % 100), bcd(c.get(Calendar.MONTH)), bcd(c.get(Calendar.DAY_OF_MONTH)) };
    }

    private static byte[] timestamp(String s) {
        return timestamp(calendar(s, "yyyy-MM-dd HH:mm"));
    }

    /** TlvTimestamp: YY YY MM DD hh mm in BCD, month 0-11. */
    private static byte[] timestamp(Calendar c) {
        int y = c.get(Calendar.YEAR);
        return new byte[] { bcd(y / 100), bcd(y % 100), bcd(c.get(Calendar.MONTH)), bcd(c.get(Calendar.DAY_OF_MONTH)),
                bcd(c.get(Calendar.HOUR_OF_DAY)), bcd(c.get(Calendar.MINUTE)) };
    }

    private static Calendar calendar(String s, String format) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat(format).parse(s));
            return c;
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Bad date setting: " + s);
        }
    }

    private String get(String key, String dflt) {
        return settings.getProperty(key, dflt);
    }

    private static List<String> list(String s) {
        List<String> l = new ArrayList<String>();
        for (String p : s.split(",")) {
            if (p.trim().length() > 0) {
                l.add(p.trim());
            }
        }
        return l;
    }
}
