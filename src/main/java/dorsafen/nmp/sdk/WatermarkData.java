package dorsafen.nmp.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The small mark NMPVideoView puts in the top right corner when the SDK is not a production
 * build: "NMP" and the SDK version on a translucent dark plate.
 */
public final class WatermarkData
{
    private static final int WIDTH = 220;
    private static final int HEIGHT = 56;

    private WatermarkData()
    {
    }

    public static Bitmap getImage()
    {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.argb(0x80, 0, 0, 0));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(22f);
        canvas.drawText("NMP", 10f, 24f, paint);
        paint.setTextSize(16f);
        canvas.drawText(NMPSDK.getSdkVersion(), 10f, 46f, paint);
        return bitmap;
    }
}
