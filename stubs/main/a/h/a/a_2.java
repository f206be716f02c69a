// Stands in for a.h.a.a_2, the obfuscated ExifInterface that CsvExporter.writeExifTags uses: a small subclass of androidx ExifInterface.
package a.h.a;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

public class a_2 extends ExifInterface {
    /** The descriptor d() writes the saved copy back to; null when built on a path. */
    private FileDescriptor target;
    private File copy;

    /**
     * Works on a copy of the descriptor's file that d() writes back: on the host, ExifInterface's
     * own descriptor path closes the descriptor (a JVM FileInputStream owns it) before it writes.
     */
    public a_2(FileDescriptor fileDescriptor) throws IOException {
        this(copyOf(fileDescriptor));
        target = fileDescriptor;
    }

    private a_2(File copy) throws IOException {
        super(copy.getAbsolutePath());
        this.copy = copy;
    }

    public a_2(String filename) throws IOException {
        super(filename);
    }

    private static File copyOf(FileDescriptor fileDescriptor) throws IOException {
        File copy = File.createTempFile("exif", ".jpg");
        // Left open: closing the stream would close the caller's descriptor.
        FileInputStream in = new FileInputStream(fileDescriptor);
        in.getChannel().position(0);
        try (FileOutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return copy;
    }

    /** Hands on to setAttribute. */
    public void a(String tag, String value) {
        setAttribute(tag, value);
    }

    /** Hands on to saveAttributes. */
    public void d() throws IOException {
        saveAttributes();
        if (target != null) {
            byte[] bytes = Files.readAllBytes(copy.toPath());
            // Left open, as in copyOf.
            FileOutputStream out = new FileOutputStream(target);
            FileChannel channel = out.getChannel();
            channel.position(0);
            out.write(bytes);
            channel.truncate(bytes.length);
            copy.delete();
        }
    }
}
