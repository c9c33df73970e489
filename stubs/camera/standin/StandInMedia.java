/*
 * Stand-in for the media side of a Wi-Fi 360 camera (part of the stand-in camera, see
 * StandInCamera): what it tells about a file is read from that file, a movie's length from its MP4
 * movie header (mvhd), its picture size from its track header (tkhd), its sound from a sound
 * track's handler (hdlr), a JPEG's size from its frame header (SOF) and its thumbnail from its EXIF
 * (IFD1) or else the whole file. It records as a camera does: JPEG photos whose EXIF carries the
 * camera's model and a MakerNote (file type 0x0503, duration 0x0504, unfold mode 0x030C), and MP4
 * movies with those headers and the 360 atoms, each with a .THM JPEG beside it.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

class StandInMedia {
    static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The bodies of the MP4 boxes of this type, looking into moov, trak and mdia. */
    static List<ByteBuffer> boxes(ByteBuffer b, String type, List<ByteBuffer> found) {
        for (int p = 0; p + 8 <= b.limit(); ) {
            int size = b.getInt(p);
            if (size < 8 || p + size > b.limit()) break;
            String name = new String(new byte[]{b.get(p + 4), b.get(p + 5), b.get(p + 6), b.get(p + 7)}, StandardCharsets.ISO_8859_1);
            ByteBuffer body = b.slice(p + 8, size - 8);
            if (name.equals(type)) found.add(body);
            else if (name.matches("moov|trak|mdia")) boxes(body, type, found);
            p += size;
        }
        return found;
    }

    static List<ByteBuffer> boxes(File file, String type) {
        return boxes(ByteBuffer.wrap(read(file)), type, new ArrayList<ByteBuffer>());
    }

    /** A movie's length in ms (mvhd duration over its time scale), 0 for other files. */
    static long durationMs(File file) {
        for (ByteBuffer mvhd : boxes(file, "mvhd")) {
            boolean v1 = mvhd.get(0) == 1;
            long duration = v1 ? mvhd.getLong(24) : mvhd.getInt(16) & 0xFFFFFFFFL;
            return duration * 1000 / mvhd.getInt(v1 ? 20 : 12);
        }
        return 0;
    }

    /** Width and height: a movie's first track header with a picture, or a JPEG's frame header. */
    static int[] size(File file) {
        for (ByteBuffer tkhd : boxes(file, "tkhd")) {
            int end = tkhd.limit();
            if (tkhd.getInt(end - 8) != 0) return new int[]{tkhd.getInt(end - 8) >>> 16, tkhd.getInt(end - 4) >>> 16};
        }
        ByteBuffer jpeg = ByteBuffer.wrap(read(file));
        for (int p = 2; p + 9 < jpeg.limit() && jpeg.get(p) == (byte) 0xFF; p += 2 + (jpeg.getShort(p + 2) & 0xFFFF)) {
            int marker = jpeg.get(p + 1) & 0xFF;
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                return new int[]{jpeg.getShort(p + 7) & 0xFFFF, jpeg.getShort(p + 5) & 0xFFFF};
            }
        }
        return new int[]{0, 0};
    }

    /** A movie's info as the camera answers it: seconds, width and height, separated by ':'. */
    static String movieInfo(File file) {
        int[] size = size(file);
        return durationMs(file) / 1000 + ":" + size[0] + ":" + size[1];
    }

    static boolean hasAudio(File file) {
        for (ByteBuffer hdlr : boxes(file, "hdlr")) {
            if (hdlr.getInt(8) == 0x736F756E) return true; // "soun"
        }
        return false;
    }

    /** A JPEG's EXIF thumbnail or else the JPEG; a movie's .THM beside it, or null when it has none. */
    static byte[] thumbnail(File file) {
        if (!file.getName().toUpperCase().endsWith(".JPG")) {
            for (File f : file.getParentFile().listFiles()) {
                if (f.getName().equalsIgnoreCase(file.getName().replaceAll("\\.[^.]*$", ".THM"))) return read(f);
            }
            return null;
        }
        byte[] data = read(file);
        if (data.length < 20 || data[3] != (byte) 0xE1 || !new String(data, 6, 4, StandardCharsets.ISO_8859_1).equals("Exif")) {
            return data;
        }
        try {
            // the TIFF header at 12, IFD1 where IFD0's entries end
            ByteBuffer tiff = ByteBuffer.wrap(data, 12, data.length - 12).slice();
            tiff.order(tiff.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            int ifd0 = tiff.getInt(4);
            int ifd1 = tiff.getInt(ifd0 + 2 + 12 * (tiff.getShort(ifd0) & 0xFFFF));
            int offset = 0, length = 0;
            for (int i = 0; ifd1 > 0 && i < (tiff.getShort(ifd1) & 0xFFFF); i++) {
                int entry = ifd1 + 2 + 12 * i;
                if (tiff.getShort(entry) == 0x0201) offset = tiff.getInt(entry + 8);
                if (tiff.getShort(entry) == 0x0202) length = tiff.getInt(entry + 8);
            }
            if (length > 0) return Arrays.copyOfRange(data, 12 + offset, 12 + offset + length);
        } catch (IndexOutOfBoundsException e) {
            // no readable IFD1
        }
        return data;
    }

    static void write(File file, byte[] data) {
        try {
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A movie as the camera records it, ms long, and its .THM. */
    static void movie(File file, long ms) {
        write(file, mp4(ms));
        write(new File(file.getParentFile(), file.getName().replaceAll("\\.[^.]*$", ".THM")), jpeg(1, (int) (ms / 1000)));
    }

    static byte[] frame(int i) {
        BufferedImage img = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        img.setRGB(i % 32, 8, 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /** A JPEG with an EXIF APP1 (big-endian TIFF) right after SOI. */
    static byte[] jpeg(int fileType, int seconds) {
        byte[] image = frame(0);
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        byte[] model = "StandIn360\0".getBytes();
        // TIFF header, IFD0 at 8 with 2 entries: Model (at 38) and the Exif IFD pointer (at 50)
        be(tiff, 0x4D4D, 2); be(tiff, 42, 2); be(tiff, 8, 4);
        be(tiff, 2, 2);
        entry(tiff, 0x0110, 2, model.length, 38);
        entry(tiff, 0x8769, 4, 1, 50 - 12 + 12);
        be(tiff, 0, 4);
        tiff.write(model, 0, model.length);
        while (tiff.size() < 50) tiff.write(0);
        // Exif IFD: MakerNote at 68
        be(tiff, 1, 2);
        entry(tiff, 0x927C, 7, 8 + 4 + 3 * 12, 68);
        be(tiff, 0, 4);
        // MakerNote: 8-byte header, count, 2 skipped bytes, entries; offsets from its start
        tiff.write("STANDIN\0".getBytes(), 0, 8);
        be(tiff, 3, 2); be(tiff, 0, 2);
        entry(tiff, 0x030C, 4, 1, 1);
        entry(tiff, 0x0503, 4, 1, fileType);
        entry(tiff, 0x0504, 4, 1, seconds);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] t = tiff.toByteArray();
        out.write(0xFF); out.write(0xD8); out.write(0xFF); out.write(0xE1);
        be(out, t.length + 8, 2);
        out.write("Exif\0\0".getBytes(), 0, 6);
        out.write(t, 0, t.length);
        out.write(image, 2, image.length - 2);
        return out.toByteArray();
    }

    /** ftyp and moov: mvhd (time scale 1000), one 1920x960 track's tkhd, and the 360 atoms in udta. */
    static byte[] mp4(long ms) {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        mvhd.writeBytes(new byte[12]); be(mvhd, 1000, 4); be(mvhd, ms, 4); mvhd.writeBytes(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        tkhd.writeBytes(new byte[76]); be(tkhd, 1920 << 16, 4); be(tkhd, 960 << 16, 4);
        ByteArrayOutputStream trak = new ByteArrayOutputStream();
        box(trak, "tkhd", tkhd.toByteArray());
        ByteArrayOutputStream udta = new ByteArrayOutputStream();
        box(udta, "m cm", 2, 1); box(udta, "m vr", 2, 0);
        ByteArrayOutputStream ptch = new ByteArrayOutputStream();
        be(ptch, 10, 4); be(ptch, 100, 4);
        box(udta, "ptch", ptch.toByteArray());
        box(udta, "rads", 4, 4800);
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        box(moov, "mvhd", mvhd.toByteArray());
        box(moov, "trak", trak.toByteArray());
        box(moov, "udta", udta.toByteArray());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        box(file, "ftyp", "isom".getBytes());
        box(file, "moov", moov.toByteArray());
        return file.toByteArray();
    }

    static void entry(ByteArrayOutputStream out, int tag, int type, int count, int value) {
        be(out, tag, 2); be(out, type, 2); be(out, count, 4); be(out, value, 4);
    }

    static void box(ByteArrayOutputStream out, String type, int size, int value) {
        ByteArrayOutputStream v = new ByteArrayOutputStream();
        be(v, value, size);
        box(out, type, v.toByteArray());
    }

    static void box(ByteArrayOutputStream out, String type, byte[] body) {
        be(out, body.length + 8, 4);
        out.write(type.getBytes(), 0, 4);
        out.write(body, 0, body.length);
    }

    static void be(ByteArrayOutputStream out, long v, int n) {
        for (int i = n - 1; i >= 0; i--) out.write((int) (v >> (8 * i)) & 0xFF);
    }
}
