// Stand-in for the drawing-board library's screen: it shows the title and the image, draws red
// strokes where it is touched, and its save button writes the drawing to a new PNG file.
package cn.hzw.graffiti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawingBoardActivity extends Activity {
    private ak params;
    private BoardView board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra("key_graffiti_params");
        Bitmap image = BitmapFactory.decodeFile(params.b);
        if (image == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(params.a);
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(v -> save());
        board = new BoardView(this, image.copy(Bitmap.Config.ARGB_8888, true));
        layout.addView(title);
        layout.addView(save);
        layout.addView(board);
        setContentView(layout);
    }

    private void save() {
        File out = new File(getCacheDir(), "graffiti_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            board.drawing.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra("key_image_path", out.getAbsolutePath())
                .putExtra("input_path", params.b)
                .putExtra("is_Modified", board.modified));
        finish();
    }

    /** Shows the drawing at its own pixel size and draws each touch move as a stroke on it. */
    static class BoardView extends View {
        final Bitmap drawing;
        final Canvas canvas;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean modified;
        private float lastX;
        private float lastY;

        BoardView(Context context, Bitmap drawing) {
            super(context);
            this.drawing = drawing;
            this.canvas = new Canvas(drawing);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(6);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(drawing.getWidth(), drawing.getHeight());
        }

        @Override
        protected void onDraw(Canvas viewCanvas) {
            viewCanvas.drawBitmap(drawing, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                canvas.drawLine(lastX, lastY, event.getX(), event.getY(), paint);
                modified = true;
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
