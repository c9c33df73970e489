/*
 * Builds small JPEG and MP4 files in memory and checks that AoDeviceManager and AoEXIFParser read
 * the 360 metadata back from them. jpeg() lays out a TIFF block by hand in either byte order, and
 * mp4() nests the 360 atoms in moov/udta after an optional mdat. Both builders take their values
 * from MAKER_NOTE and CALIBRATION, which the assertions and assertLensB expect back. write() puts
 * bytes in a temporary file, and opened() counts this process's descriptors on that file to check
 * that each read lets go of it.
 */
package com.ao.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/** EXIF and MP4 metadata of 360 media, on small files built here byte by byte. */
@RunWith(RobolectricTestRunner.class)
public class MediaMetadataTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Tag and value pairs, each written as one LONG maker-note entry; the file-path test expects
     * 5, 2, 1, 1, 30, 125 and 50 back, in this order, as unfold mode, camera mode, VR mode, file
     * type, video time, EIS depression and EIS margin.
     */
    static final int[][] MAKER_NOTE = {{0x030C, 5}, {0x030F, 2}, {0x0310, 1}, {0x0503, 1}, {0x0504, 30}, {0x0505, 125}, {0x0506, 50}};
    /** Lens-B calibration tags 0x0311-0x0316 point at: pitch 1234/100, then numerators of yaw, roll, x, y, radius. */
    static final int[] CALIBRATION = {1234, 100, 4500, -900, 96000, 48000, 47000};

    static ByteBuffer buffer(int size, boolean le) {
        return ByteBuffer.allocate(size).order(le ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    }

    /**
     * One 12-byte IFD entry in the buffer's byte order; value is the number itself when it fits in
     * four bytes, otherwise an offset.
     */
    static void entry(ByteBuffer b, int tag, int type, int count, int value) {
        b.putShort((short) tag).putShort((short) type).putInt(count).putInt(value);
    }

    /**
     * A JPEG whose APP1 follows SOI: IFD0 with Model, camera mode and the Exif IFD pointer (listed
     * first in little-endian files, as some cameras write it), the Exif IFD with the MakerNote, and
     * the MakerNote (8-byte header, count, 2 bytes, entries; offsets from its start).
     */
    static byte[] jpeg(boolean le, String model, byte[] tail) {
        // The name is NUL-terminated, so the ASCII count includes the NUL ("360CAM" gives 7). It
        // sits at offset 50 and must fit in the 10 bytes before the Exif IFD at 60.
        byte[] name = (model + "\0").getBytes();
        ByteBuffer t = buffer(300, le);
        // The TIFF header puts IFD0 at offset 8. Its three entries end at 46 and its zero next-IFD
        // link at 50, where the name goes.
        t.put(le ? (byte) 'I' : (byte) 'M').put(le ? (byte) 'I' : (byte) 'M').putShort((short) 42).putInt(8);
        t.putShort((short) 3);
        if (le) entry(t, 0x8769, 4, 1, 60);
        entry(t, 0x0110, 2, name.length, 50);
        entry(t, 0x030F, 3, 1, 2);
        if (!le) entry(t, 0x8769, 4, 1, 60);
        t.putInt(0).put(name).position(60);
        t.putShort((short) 1);
        // The maker note starts at 78: the Exif IFD at 60 takes a 2-byte count, one 12-byte entry
        // and a 4-byte zero link.
        entry(t, 0x927C, 7, 200, 78);
        t.putInt(0).put("AOMAKER\0".getBytes()).putShort((short) (MAKER_NOTE.length + 6)).putShort((short) 0);
        for (int[] e : MAKER_NOTE) entry(t, e[0], 4, 1, e[1]);
        // This is the calibration data's offset within the maker note, just past its 13 entries:
        // 12 + 12 × 13 = 168.
        int data = 12 + 12 * (MAKER_NOTE.length + 6);
        // Tag 0x0311 is an SRATIONAL at 168 (1234 over 100). Tags 0x0312 to 0x0316 are SLONGs at
        // 168 + 4 + 4i, that is 176, 180, 184, 188 and 192, which skips the rational's 8 bytes.
        for (int i = 0; i < 6; i++) entry(t, 0x0311 + i, i == 0 ? 10 : 9, 1, data + (i == 0 ? 0 : 4 + 4 * i));
        for (int v : CALIBRATION) t.putInt(v);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF); out.write(0xD8); out.write(0xFF); out.write(0xE1);
        // The APP1 length counts its own 2 bytes and the 6-byte Exif header besides the TIFF
        // block, giving 274 + 8 = 282 here, written high byte first.
        out.write((t.position() + 8) >> 8); out.write((t.position() + 8) & 0xFF);
        out.writeBytes("Exif\0\0".getBytes());
        out.write(t.array(), 0, t.position());
        // The tail follows EOI, so it forms the file's last bytes.
        out.write(0xFF); out.write(0xD9);
        out.writeBytes(tail);
        return out.toByteArray();
    }

    static void box(ByteArrayOutputStream out, String type, byte[] body) {
        out.writeBytes(buffer(4, false).putInt(body.length + 8).array());
        out.writeBytes(type.getBytes());
        out.writeBytes(body);
    }

    /** An MP4 whose moov/udta holds the 360 atoms, after mdat; ftyp's brands read as an IFD whose Model has count 0. */
    static byte[] mp4(byte[] mdat) {
        ByteArrayOutputStream udta = new ByteArrayOutputStream();
        box(udta, "m cm", buffer(2, false).putShort((short) 2).array());
        box(udta, "m vr", buffer(2, false).putShort((short) 1).array());
        box(udta, "ptch", buffer(8, false).putInt(CALIBRATION[0]).putInt(CALIBRATION[1]).array());
        String[] atoms = {"_yaw", "roll", "_cx_", "_cy_", "rads"};
        for (int i = 0; i < atoms.length; i++) box(udta, atoms[i], buffer(4, false).putInt(CALIBRATION[2 + i]).array());
        box(udta, "_gps", buffer(4, false).putInt(7).array());
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        box(moov, "udta", udta.toByteArray());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // ftyp takes 8 + 24 = 32 bytes, so any mdat bytes passed in start at offset 32 and moov
        // follows them.
        box(file, "ftyp", buffer(24, false).put("isom".getBytes()).putInt(0).put("isom".getBytes()).put(new byte[]{1, 0, 0x10, 1}).array());
        file.writeBytes(mdat);
        box(file, "moov", moov.toByteArray());
        return file.toByteArray();
    }

    String write(byte[] bytes) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    /** How many of this process's open files are the file at path. */
    static long opened(String path) throws IOException {
        // The path is resolved because the links under the Linux /proc/self/fd directory name real
        // paths; a missing file throws here.
        Path file = Paths.get(path).toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    /**
     * The expected values are the CALIBRATION numerators over 100: pitch 12.34 within 1e-4,
     * because a float cannot hold it exactly, and 4500 → 45, -900 → -9 and so on, compared
     * exactly.
     */
    static void assertLensB(float pitch, float yaw, float roll, float x, float y, float radius) {
        assertEquals(12.34f, pitch, 1e-4f);
        assertEquals(45f, yaw, 0f);
        assertEquals(-9f, roll, 0f);
        assertEquals(960f, x, 0f);
        assertEquals(480f, y, 0f);
        assertEquals(470f, radius, 0f);
    }

    @After
    public void tearDown() {
        AoDeviceManager.delInstance();
    }

    @Test
    public void exifOfJpegFilesAndStreamsInBothByteOrders() throws Exception {
        AoDeviceManager manager = AoDeviceManager.getInstance();
        for (boolean le : new boolean[]{true, false}) {
            byte[] jpeg = jpeg(le, "360CAM", new byte[0]);
            AoExifInfo stream = manager.aoDeviceGetExif(new ByteArrayInputStream(jpeg));
            assertEquals("360CAM", stream.getModelName());
            assertEquals(6, stream.getUnfoldModeType());
            assertEquals(30, stream.getDuration());
            assertEquals(12, stream.getEISDepression());
            assertEquals(5, stream.getEISMargin());
            // a stream that fails while read gives the defaults
            assertEquals("", manager.aoDeviceGetExif(new InputStream() {
                public int read() throws IOException {
                    throw new IOException("gone");
                }
            }).getModelName());
            AoEXIFParser parser = AoEXIFParser.getInstance();
            parser.toParsing(new ByteArrayInputStream(jpeg));
            assertEquals(2, parser.getCameraMode());

            // Read from a file, the model comes back lowercased and keeping its NUL, unlike the
            // stream result for the same bytes.
            cAoExifInfo info = manager.aoGetExifInfo(write(jpeg));
            assertEquals("360cam\0", info.mModelName);
            assertEquals(5, info.mUnfoldMode);
            assertEquals(2, info.mCameraMode);
            assertEquals(1, info.mVRMode);
            assertEquals(1, info.mFileType);
            assertEquals(30, info.mVideoTime);
            assertEquals(125, info.mEIS_Depression);
            assertEquals(50, info.mEIS_Margin);
            assertLensB(info.mPitch, info.mYaw, info.mRoll, info.mCenterX, info.mCenterY, info.mRadius);
        }
        // these models keep a movie's duration in the file's last 8 bytes: LE int, then "mp4"
        byte[] tail = buffer(8, true).putInt(42).put("mp4\0".getBytes()).array();
        // The maker note still says 30, yet the tail's 42 is expected, along with unfold mode -1.
        String slPath = write(jpeg(false, "SL100", tail));
        cAoExifInfo sl = manager.aoGetExifInfo(slPath);
        assertEquals(42, sl.mVideoTime);
        assertEquals(-1, sl.mUnfoldMode);
        assertEquals(0, opened(slPath));
        assertNull(manager.aoGetExifInfo(new File(folder.getRoot(), "missing.jpg").getPath()));
        String empty = write(new byte[0]);
        assertNull(manager.aoGetExifInfo(empty));
        assertEquals(0, opened(empty));
    }

    @Test
    public void metadataOfMp4Files() throws Exception {
        // mdat before moov: none, in the 64-bit size form, and of 2 GB (a sparse file)
        byte[] big = mp4(buffer(8, false).putInt(0x80000008).put("mdat".getBytes()).array());
        String bigPath = folder.newFile().getPath();
        // Only ftyp plus the mdat header (40 bytes) and moov are written, with moov at 32 +
        // 0x80000008 where mdat ends. The gap between them is left unwritten, so the file is
        // sparse where the file system allows it.
        try (RandomAccessFile f = new RandomAccessFile(bigPath, "rw")) {
            f.write(big, 0, 40);
            f.seek(32 + 0x80000008L);
            f.write(big, 40, big.length - 40);
        }
        // In the third file, size 1 means a 64-bit size follows; 20 covers the 8-byte header, the
        // 8-byte size and 4 body bytes.
        for (String mp4 : new String[]{write(mp4(new byte[0])), bigPath,
                write(mp4(buffer(20, false).putInt(1).put("mdat".getBytes()).putLong(20).putInt(0).array()))}) {
            AoMediaMetaDataInfo meta = AoDeviceManager.getInstance().aoGetMetaDataInfo(mp4);
            assertEquals(2, meta.mCameraMode);
            assertEquals(1, meta.mVRMode);
            assertEquals(100, meta.mPitchOfLensB_deno);
            assertLensB(meta.mPitch, meta.mYaw, meta.mRoll, meta.mCenterX, meta.mCenterY, meta.mRadius);

            cAoExifInfo info = AoDeviceManager.getInstance().aoGetExifInfo(mp4);
            assertEquals(2, info.mCameraMode);
            assertEquals(1, info.mVRMode);
            assertEquals(7, info.mGPSTag);
            assertLensB(info.mPitch, info.mYaw, info.mRoll, info.mCenterX, info.mCenterY, info.mRadius);
            assertEquals(0, opened(mp4));
        }
    }
}
