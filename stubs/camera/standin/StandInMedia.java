package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Media files of the stand-in camera (a stand-in, see StandInCamera): small JPEG photos whose
 * EXIF carries the model and a MakerNote (file type 0x0503, duration 0x0504, unfold mode 0x030C),
 * and MP4 movies of moov/udta boxes only. A movie's thumbnail is a JPEG with its duration.
 */
class StandInMedia {
    static void write(File file, String type, int seconds) {
        try {
            Files.write(file.toPath(), type.equals("jpg") ? jpeg(0, seconds) : mp4(seconds));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static int duration(File file) {
        return file.getName().toUpperCase().endsWith(".MP4") ? 12 : 0;
    }

    static byte[] thumbnail(File file) {
        return jpeg(duration(file) > 0 ? 1 : 0, duration(file));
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

    static byte[] mp4(int seconds) {
        ByteArrayOutputStream udta = new ByteArrayOutputStream();
        box(udta, "m cm", 2, 1); box(udta, "m vr", 2, 0);
        ByteArrayOutputStream ptch = new ByteArrayOutputStream();
        be(ptch, 10, 4); be(ptch, 100, 4);
        box(udta, "ptch", ptch.toByteArray());
        box(udta, "rads", 4, 4800);
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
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
