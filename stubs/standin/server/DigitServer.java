// Stand-in for the handwritten-digit server, which can't be had here. It reads each image's
// run-length text (CodeHelper.encode: A-Z are runs of 1-26 ones, a-z runs of 1-26 zeros, row by
// row, 28x28) and classifies the digit by the template it matches best: the digits 0-9 drawn
// with OpenCV's Hershey font, both scaled to the same box and softened before they are compared.
// OpenCV only draws the templates at start; requests are served in plain Java.
//
//   POST {"imgList":[{"name":"x.png","img":"<text>"}]} -> {"data":[{"path":"x.png","num":7}]}
//
// Run: java -Djava.library.path=target/native -cp <classpath> standin.server.DigitServer <port>
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class DigitServer {
    static final int SIDE = 28;
    static final int BOX = 20;
    static final int GLYPH = 64;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final List<double[]> templates = new ArrayList<>();

    public DigitServer(int port) throws IOException {
        System.loadLibrary("opencv_java");
        for (int digit = 0; digit <= 9; digit++) {
            Mat glyph = Mat.zeros(GLYPH, GLYPH, CvType.CV_8UC1);
            Imgproc.putText(glyph, String.valueOf(digit), new Point(12, 52), Imgproc.FONT_HERSHEY_SIMPLEX,
                    1.6, new Scalar(255), 5);
            byte[] pixels = new byte[GLYPH * GLYPH];
            glyph.get(0, 0, pixels);
            boolean[] strokes = new boolean[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                strokes[i] = (pixels[i] & 0xff) > 127;
            }
            templates.add(soften(normalize(strokes, GLYPH)));
        }
        // The finalizer frees the glyphs now, so that no native method is first looked up later:
        // on this Arm JVM such a late lookup has crashed in the dynamic linker.
        System.gc();
        System.runFinalization();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<?, ?> request;
        try (InputStream in = exchange.getRequestBody()) {
            request = MAPPER.readValue(in, Map.class);
        } catch (IOException e) {
            ExamApiServer.send(exchange, 400, "{\"error\":\"bad json\"}");
            return;
        }
        List<Map<String, Object>> data = new ArrayList<>();
        Object images = request.get("imgList");
        if (!"POST".equals(exchange.getRequestMethod()) || !(images instanceof List)) {
            ExamApiServer.send(exchange, 400, "{\"error\":\"imgList expected\"}");
            return;
        }
        for (Object entry : (List<?>) images) {
            Map<?, ?> image = (Map<?, ?>) entry;
            Map<String, Object> answer = new HashMap<>();
            answer.put("path", image.get("name"));
            answer.put("num", classify(decode(String.valueOf(image.get("img")))));
            data.add(answer);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("data", data);
        ExamApiServer.send(exchange, 200, MAPPER.writeValueAsString(body));
    }

    /** The 28x28 binary image (true for a one) that the run-length text describes. */
    static boolean[] decode(String text) {
        boolean[] pixels = new boolean[SIDE * SIDE];
        int at = 0;
        for (char c : text.toCharArray()) {
            boolean one = c >= 'A' && c <= 'Z';
            int run = one ? c - 'A' + 1 : c - 'a' + 1;
            if (run < 1 || run > 26) {
                throw new IllegalArgumentException("not a run letter: " + c);
            }
            for (int i = 0; i < run && at < pixels.length; i++) {
                pixels[at++] = one;
            }
        }
        return pixels;
    }

    /** The digit whose template correlates best with the drawing. */
    int classify(boolean[] digit) {
        double[] shape = soften(normalize(digit, SIDE));
        int best = 0;
        double bestScore = -Double.MAX_VALUE;
        for (int d = 0; d < templates.size(); d++) {
            double score = correlation(shape, templates.get(d));
            if (score > bestScore) {
                bestScore = score;
                best = d;
            }
        }
        return best;
    }

    /**
     * The strokes of a side x side drawing cut to their bounding box and scaled, keeping the
     * aspect, into the middle of 28x28: a target pixel is set when over a quarter of its area is.
     */
    static boolean[] normalize(boolean[] image, int side) {
        int left = side, top = side, right = -1, bottom = -1;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (image[y * side + x]) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        boolean[] result = new boolean[SIDE * SIDE];
        if (right < 0) {
            return result;
        }
        int width = right - left + 1, height = bottom - top + 1;
        double scale = (double) BOX / Math.max(width, height);
        int targetWidth = Math.max(1, (int) Math.round(width * scale));
        int targetHeight = Math.max(1, (int) Math.round(height * scale));
        int offsetX = (SIDE - targetWidth) / 2, offsetY = (SIDE - targetHeight) / 2;
        for (int ty = 0; ty < targetHeight; ty++) {
            for (int tx = 0; tx < targetWidth; tx++) {
                int x0 = left + (int) (tx / scale), x1 = Math.max(x0 + 1, left + (int) ((tx + 1) / scale));
                int y0 = top + (int) (ty / scale), y1 = Math.max(y0 + 1, top + (int) ((ty + 1) / scale));
                int set = 0;
                for (int y = y0; y < Math.min(y1, side); y++) {
                    for (int x = x0; x < Math.min(x1, side); x++) {
                        set += image[y * side + x] ? 1 : 0;
                    }
                }
                result[(offsetY + ty) * SIDE + offsetX + tx] = set * 4 > (x1 - x0) * (y1 - y0);
            }
        }
        return result;
    }

    /** The drawing blurred by a Gaussian of sigma 2, so that strokes a little apart still overlap. */
    static double[] soften(boolean[] image) {
        double[] kernel = new double[13];
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] = Math.exp(-(i - 6) * (i - 6) / 8.0);
        }
        double[] rows = new double[SIDE * SIDE];
        double[] result = new double[SIDE * SIDE];
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) {
                for (int k = 0; k < kernel.length; k++) {
                    int sx = x + k - 6;
                    if (sx >= 0 && sx < SIDE && image[y * SIDE + sx]) {
                        rows[y * SIDE + x] += kernel[k];
                    }
                }
            }
        }
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) {
                for (int k = 0; k < kernel.length; k++) {
                    int sy = y + k - 6;
                    if (sy >= 0 && sy < SIDE) {
                        result[y * SIDE + x] += kernel[k] * rows[sy * SIDE + x];
                    }
                }
            }
        }
        return result;
    }

    /** Pearson's correlation of two images; 0 when one of them is flat. */
    static double correlation(double[] a, double[] b) {
        double meanA = 0, meanB = 0;
        for (int i = 0; i < a.length; i++) {
            meanA += a[i] / a.length;
            meanB += b[i] / b.length;
        }
        double product = 0, squareA = 0, squareB = 0;
        for (int i = 0; i < a.length; i++) {
            product += (a[i] - meanA) * (b[i] - meanB);
            squareA += (a[i] - meanA) * (a[i] - meanA);
            squareB += (b[i] - meanB) * (b[i] - meanB);
        }
        return squareA == 0 || squareB == 0 ? 0 : product / Math.sqrt(squareA * squareB);
    }

    public static void main(String[] args) throws IOException {
        DigitServer server = new DigitServer(Integer.parseInt(args[0]));
        System.out.println("digit server stand-in on http://127.0.0.1:" + server.port() + "/");
    }
}
