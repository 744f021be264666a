package kernal.idcard.android;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OCR SDK's RecogService (the ID-card recognition engine is not served). The app
 * binds it with bindService and talks to the binder, recogBinder.
 *
 * Licence: refused by default. Every result carries ReturnAuthority = -1 until a test's (or a
 * try's) own call RecogService.authorise(true); authorise(false) refuses again.
 *
 * Authorised, it reads the card from the input itself: UTF-8 text, one key=value per line, e.g.
 *   side=2            front (portrait side): keys name, sex, nation, birth, address, number
 *   side=3            back (emblem side): keys authority, valid
 * Missing keys give "", other keys are ignored. Where the text is:
 *   - an image file (isRecogByPath, lpFileName): the JPEG's comment (COM, FF FE) segments, joined
 *     by newlines; an unreadable file gives ReturnLoadImageToMemory 1, a file that is no JPEG 3;
 *   - a camera preview frame (NV21 bytes): the bytes from offset 0 up to the first 0 byte, at most
 *     4096; a frame shorter than width*height*3/2 gives ReturnLoadImageToMemory 1.
 * Text with no side=2 / side=3 line: ReturnRecogIDCard -6 (no card). Otherwise ReturnRecogIDCard
 * is the side, the fields are in GetRecogResult[1..] with their labels in GetFieldName[1..], and
 * the card image (a copy of the file, or the frame as JPEG with the text as its comment) is written
 * to cutSavePath when isSaveCut, and for the front to lpHeadFileName when that is given.
 * In the stream, ConfirmSideLineEx finds the card's edges in a loaded frame that carries such a
 * text (and a side SetDetectIDCardType allows: 0 any, 1 front, 2 back), else -139.
 */
public class RecogService extends Service {
    public static int nMainID;
    public static boolean isRecogByPath;
    private static volatile boolean authorised;

    private static final String[] FRONT_KEYS = {"name", "sex", "nation", "birth", "address", "number"};
    private static final String[] FRONT_LABELS = {"姓名", "性别", "民族", "出生", "住址", "公民身份号码"};
    private static final String[] BACK_KEYS = {"authority", "valid"};
    private static final String[] BACK_LABELS = {"签发机关", "有效期限"};

    public static void authorise(boolean granted) {
        authorised = granted;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new recogBinder();
    }

    public class recogBinder extends Binder {
        private byte[] frame;
        private int frameWidth, frameHeight, detectType;
        private boolean edgesFound;

        public void SetRotateType(int type) {
        }

        public void SetVideoStreamCropTypeEx(int type) {
        }

        public void SetConfirmSideMethod(int method) {
        }

        public void SetPixClearEx(int value) {
        }

        public void SetDetectIDCardType(int type) {
            detectType = type;
        }

        public int LoadBufferImageEx(byte[] nv21, int width, int height, int bitCount, int x) {
            if (nv21 == null || nv21.length < width * height * 3 / 2) {
                return 1;
            }
            frame = nv21;
            frameWidth = width;
            frameHeight = height;
            return 0;
        }

        public int ConfirmSideLineEx(int x) {
            int side = frame == null ? 0 : side(parse(frameText(frame)));
            edgesFound = side != 0 && (detectType == 0 || detectType == side - 1);
            return edgesFound ? 1 : -139;
        }

        /** The card lies centred in the frame, 70% of its height, at an ID card's 1.58 ratio. */
        public void GetFourSideLines(Frame f) {
            int ch = edgesFound ? (int) (frameHeight * 0.7) : 0;
            int cw = (int) Math.min(ch * 1.58, frameWidth * 0.9);
            int x0 = edgesFound ? (frameWidth - cw) / 2 : 0, y0 = edgesFound ? (frameHeight - ch) / 2 : 0;
            f.ltStartX = f.lbStartX = x0;
            f.rtStartX = f.rbStartX = x0 + cw;
            f.ltStartY = f.rtStartY = y0;
            f.lbStartY = f.rbStartY = y0 + ch;
        }

        public ResultMessage getRecogResult(RecogParameterMessage p) {
            ResultMessage r = new ResultMessage();
            if (!authorised) {
                r.ReturnAuthority = -1;
                return r;
            }
            byte[] image = null;
            String text;
            if (isRecogByPath) {
                try {
                    image = Files.readAllBytes(new File(p.lpFileName).toPath());
                } catch (Exception e) {
                    r.ReturnLoadImageToMemory = 1;
                    return r;
                }
                if (image.length < 4 || (image[0] & 0xFF) != 0xFF || (image[1] & 0xFF) != 0xD8) {
                    r.ReturnLoadImageToMemory = 3;
                    return r;
                }
                text = jpegComment(image);
            } else {
                if (p.nv21bytes == null || p.nv21bytes.length < p.nv21_width * p.nv21_height * 3 / 2) {
                    r.ReturnLoadImageToMemory = 1;
                    return r;
                }
                text = frameText(p.nv21bytes);
            }
            Map<String, String> fields = parse(text);
            int side = side(fields);
            if (side == 0) {
                r.ReturnRecogIDCard = -6;
                return r;
            }
            String[] keys = side == 2 ? FRONT_KEYS : BACK_KEYS;
            String[] labels = side == 2 ? FRONT_LABELS : BACK_LABELS;
            r.GetFieldName = new String[keys.length + 1];
            r.GetRecogResult = new String[keys.length + 1];
            r.GetFieldName[0] = r.GetRecogResult[0] = "";
            for (int i = 0; i < keys.length; i++) {
                r.GetFieldName[i + 1] = labels[i];
                r.GetRecogResult[i + 1] = fields.containsKey(keys[i]) ? fields.get(keys[i]) : "";
            }
            if (image == null) {
                image = frameJpeg(p.nv21bytes, p.nv21_width, p.nv21_height, text);
            }
            if (p.isSaveCut) {
                write(p.cutSavePath, image);
            }
            if (side == 2) {
                write(p.lpHeadFileName, image);
            }
            r.ReturnRecogIDCard = side;
            return r;
        }
    }

    private static String frameText(byte[] data) {
        int end = 0;
        while (end < data.length && end < 4096 && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    /** The text of every COM segment before the image data (SOS), joined by newlines. */
    private static String jpegComment(byte[] jpeg) {
        StringBuilder text = new StringBuilder();
        int pos = 2;
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xFF) == 0xFF) {
            int marker = jpeg[pos + 1] & 0xFF;
            if (marker == 0xDA || marker == 0xD9) {
                break;
            }
            int length = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
            if (marker == 0xFE && pos + 2 + length <= jpeg.length) {
                text.append(new String(jpeg, pos + 4, length - 2, StandardCharsets.UTF_8)).append('\n');
            }
            pos += 2 + length;
        }
        return text.toString();
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return fields;
    }

    private static int side(Map<String, String> fields) {
        String side = fields.get("side");
        return "2".equals(side) ? 2 : "3".equals(side) ? 3 : 0;
    }

    /**
     * The frame as a JPEG, with the card's text as its comment segment right after SOI. The NV21
     * frame is turned into RGB here and encoded by Bitmap: YuvImage's encoder writes nothing on the
     * Robolectric host.
     */
    private static byte[] frameJpeg(byte[] nv21, int width, int height, String text) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = nv21[row * width + col] & 0xFF, uv = width * height + (row / 2) * width + (col & ~1);
                int v = (nv21[uv] & 0xFF) - 128, u = (nv21[uv + 1] & 0xFF) - 128;
                int r = clamp(y + 1.402f * v), g = clamp(y - 0.344f * u - 0.714f * v), b = clamp(y + 1.772f * u);
                argb[row * width + col] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] encoded = jpeg.toByteArray();
        byte[] comment = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encoded, 0, 2);
        out.write(0xFF);
        out.write(0xFE);
        out.write((comment.length + 2) >> 8);
        out.write((comment.length + 2) & 0xFF);
        out.write(comment, 0, comment.length);
        out.write(encoded, 2, encoded.length - 2);
        return out.toByteArray();
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }

    private static void write(String path, byte[] data) {
        if (path == null || path.isEmpty()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
