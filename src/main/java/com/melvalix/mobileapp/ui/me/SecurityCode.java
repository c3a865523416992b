/*
 * Draws a 4-character image captcha from digits and lowercase letters, and remembers the text of
 * the most recent image. Callers get the single shared instance, call createBitmap to get a new
 * 200x80 picture, and then compare user input against getCode.
 */
package com.melvalix.mobileapp.ui.me;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：生成 4 位字母数字组成的验证码图片
 */
public class SecurityCode {

    /**
     * 36 symbols, so each character is picked uniformly from digits 0–9 and letters a–z.
     */
    private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int LINE_COUNT = 4;

    /**
     * Created lazily on the first getInstance call. All callers share it, so a new createBitmap
     * replaces the code any earlier caller was checking.
     */
    private static SecurityCode instance;

    private String code;
    private Random random = new Random();

    public static SecurityCode getInstance() {
        if (instance == null) {
            instance = new SecurityCode();
        }
        return instance;
    }

    /**
     * 生成新的验证码图片
     */
    public Bitmap createBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            builder.append(CHARS[random.nextInt(CHARS.length)]);
        }
        // The code is stored before drawing, so getCode matches the bitmap just returned.
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // Each character gets a 50-pixel column (200 / 4).
        int charWidth = WIDTH / CODE_LENGTH;
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            // For i = 2, x is 2*50 + 12 = 112. The baseline is 56 + a random value from 0 to 15,
            // minus 8, so it falls between 48 and 63.
            canvas.drawText(String.valueOf(code.charAt(i)), i * charWidth + charWidth / 4,
                    HEIGHT * 0.7f + random.nextInt(HEIGHT / 5) - HEIGHT / 10, paint);
        }
        // 干扰线
        paint.setStrokeWidth(2);
        // Four random lines in random dark colours are drawn over the text.
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /**
     * 最近一次生成的验证码文字
     */
    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel is below 150, so colours stay dark enough to read on the white background.
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}
