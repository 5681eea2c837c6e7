/*
 * Part of the stand-in camera: makes the media files it "records" (small JPEGs, and MP4s whose
 * mvhd box gives their duration) and the SQLite file list the app downloads.
 */
package camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

public final class Media {
    private Media() {
    }

    public static byte[] jpeg(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** ftyp, moov/mvhd (timescale 1000) and an mdat of the given size. */
    public static byte[] mp4(int seconds, int mdatBytes) {
        ByteBuffer b = ByteBuffer.allocate(20 + 8 + 108 + 8 + mdatBytes);
        b.putInt(20).put("ftyp".getBytes()).put("isom".getBytes()).putInt(0).put("isom".getBytes());
        b.putInt(8 + 108).put("moov".getBytes());
        b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        b.putInt(0x00010000).putShort((short) 0x0100);
        b.position(b.position() + 108 - 34);
        b.putInt(8 + mdatBytes).put("mdat".getBytes());
        return b.array();
    }

    /**
     * A database in rollback-journal mode with one table; each row holds the given values in the
     * table's column order.
     */
    static byte[] database(String createSql, String insertSql, List<Object[]> rows) {
        try {
            File file = File.createTempFile("camera", ".db");
            try {
                Properties props = new Properties();
                try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getPath(), props)) {
                    try (Statement st = c.createStatement()) {
                        st.execute("PRAGMA journal_mode=DELETE");
                        st.execute(createSql);
                    }
                    try (PreparedStatement ps = c.prepareStatement(insertSql)) {
                        for (Object[] row : rows) {
                            for (int i = 0; i < row.length; i++) {
                                ps.setObject(i + 1, row[i]);
                            }
                            ps.executeUpdate();
                        }
                    }
                }
                return Files.readAllBytes(file.toPath());
            } finally {
                file.delete();
            }
        } catch (IOException | SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
