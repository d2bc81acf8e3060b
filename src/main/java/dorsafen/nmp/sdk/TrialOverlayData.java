package dorsafen.nmp.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The overlay NMPVideoView stretches over the video while the SDK runs on a trial licence: the
 * word TRIAL written diagonally across a transparent image. The view draws it at 20% opacity.
 */
public final class TrialOverlayData
{
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;
    private static final String TEXT = "NMP SDK TRIAL";

    private TrialOverlayData()
    {
    }

    public static Bitmap getImage()
    {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(HEIGHT / 6f);
        canvas.rotate(-20f, WIDTH / 2f, HEIGHT / 2f);
        canvas.drawText(TEXT, WIDTH / 2f, HEIGHT / 2f, paint);
        return bitmap;
    }
}
