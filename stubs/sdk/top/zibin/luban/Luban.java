// Stand-in for the Luban image compression library (top.zibin.luban), used because that library
// is not served by any registry here. It really compresses: on a background thread it decodes the
// image with a sample size that brings the long side to at most 1280 px and writes a JPEG
// (quality 60) under a new name in the target directory (the app's cache directory when none is
// set). Listener calls run on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    private File source;
    private String targetDir;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        source = file;
        return this;
    }

    public Luban load(String path) {
        source = path == null ? null : new File(path);
        return this;
    }

    public Luban setTargetDir(String dir) {
        targetDir = dir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        final File src = source;
        final File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
        final OnCompressListener l = listener;
        Runnable start = new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onStart();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final File out = compress(src, dir);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) {
                                        l.onSuccess(out);
                                    }
                                }
                            });
                        } catch (final Throwable e) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) {
                                        l.onError(e);
                                    }
                                }
                            });
                        }
                    }
                }, "luban-compress").start();
            }
        };
        // onStart comes first, on the main thread: at once when launch() runs there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            main.post(start);
        }
    }

    private static File compress(File src, File dir) throws IOException {
        if (src == null || !src.isFile()) {
            throw new IOException("no image file: " + src);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), opts);
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        if (longSide <= 0) {
            throw new IOException("cannot decode image: " + src);
        }
        int sample = 1;
        while (longSide / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), opts);
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + src);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            bitmap.recycle();
            throw new IOException("cannot create directory: " + dir);
        }
        File out = new File(dir, "luban_" + UUID.randomUUID().toString().replace("-", "") + ".jpg");
        boolean ok = false;
        try (OutputStream os = new FileOutputStream(out)) {
            ok = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } finally {
            if (!ok) {
                out.delete();
            }
            bitmap.recycle();
        }
        if (!ok) {
            throw new IOException("cannot encode JPEG: " + out);
        }
        return out;
    }
}
