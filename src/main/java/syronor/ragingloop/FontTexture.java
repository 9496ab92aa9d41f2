/*
 * Renders lines of text into an OpenGL texture with a black drop shadow. createTextTexture draws
 * every line onto one bitmap, uploads it, records in endX/endY how much of the texture the text
 * covers and builds the buffers. TextureLoader bundles the same arguments as a Runnable and sets
 * isActive after the call. restoreTexture is empty, so a lost texture is rebuilt only by calling
 * createTextTexture again.
 */
package syronor.ragingloop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import syronor.ragingloop.object.SaveData;

/**テキストの文字列<br>
 * を画像に変換するクラス。<br>
 */
public class FontTexture extends Texture {
	/** 描画する各行の文字列 */
	String[] message;

	/**
	 * 各文字列に対し左にどれくらい余裕があるかを示す。<br>
	 * nullも可。<br>
	 */
	ArrayList<Float> offset;

	Paint usedPaint;

	/**
	 * このテクスチャは画像からの復元を行わない。
	 */
	@Override
	public void restoreTexture(Bitmap swap) {
	}

	public FontTexture() {

	}

	final class TextureLoader implements Runnable {
		String lines[];
		int width, height;
		private Paint paint;
		ArrayList<Float> centerOffset;

		public TextureLoader(String[] message, int width, int height, Paint pa, ArrayList<Float> centerOffset) {
			lines = message;
			this.width = width;
			this.height = height;
			paint = pa;
			this.centerOffset = centerOffset;
		}

		@Override
		public void run() {
			createTextTexture(lines, width, height, paint, centerOffset);
			isActive = true;
		}
	}

	/*
	 * 文字列から黒い影付きのテクスチャを生成する
	 */
	public void createTextTexture(String[] line, int w, int h, Paint pa, ArrayList<Float> o) {
		try {
			int sizemag;
			// Outside low-texture mode, text is drawn at double size; the shadow offset
			// widthEx/heightEx is 2*sizemag pixels.
			if(SaveData.lowTexture) {
				sizemag=1;
			}else {
				sizemag = 2;
			}

			int widthEx = 2 * sizemag;
			int heightEx = 2 * sizemag;
			message = line;
			offset = o;
			usedPaint = pa;
			Paint.FontMetrics fm = pa.getFontMetrics();

			// 2のべき乗で書いていく。
			width = w;
			height = h;
			if (width <= 0) {
				width = 1;
			}
			if (height <= 0) {
				height = 1;
			}
			int[] textures = new int[1];
			// Example with w=100, h=30, sizemag 2: widths (100+4)*2=208 and heights (30+4)*2=68
			// are passed to roundup2.
			roundWidth = roundup2((width + widthEx) * sizemag);
			roundHeight = roundup2((height + heightEx) * sizemag);

			// The caller's Paint text size is scaled for drawing and set back after the upload.
			float pTextSizePrev = pa.getTextSize();
			//高解像度描画
			pa.setTextSize(pa.getTextSize() * sizemag);
			fm = pa.getFontMetrics();

			Bitmap fixbitmap = Bitmap.createBitmap(roundWidth, roundHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(fixbitmap);
			float max = 0;
			for (int i = 0; i < line.length; i++) {

				int lineheight = -(int) (fm.top - fm.bottom);
				// When offsets are given, o needs at least line.length entries. In each branch the
				// black shadow is drawn first, shifted right and down, and the text in the paint's
				// own colour goes on top.
				if (o != null) {
					int colorTmp = pa.getColor();
					pa.setColor(Color.BLACK);
					canvas.drawText(line[i], o.get(i) + widthEx, -fm.top + lineheight * i + heightEx, pa);
					pa.setColor(colorTmp);// 色パレットを元に戻す
					canvas.drawText(line[i], o.get(i), -fm.top + lineheight * i, pa);
				} else {
					int colorTmp = pa.getColor();
					pa.setColor(Color.BLACK);
					canvas.drawText(line[i], widthEx, -fm.top + lineheight * i + heightEx, pa);
					pa.setColor(colorTmp);// 色パレットを元に戻す
					canvas.drawText(line[i], 0, -fm.top + lineheight * i, pa);
				}
				if (max < pa.measureText(line[i])) {
					max = pa.measureText(line[i]);
				}
			}
			// endX is the texture-width fraction the widest line plus shadow covers, e.g.
			// (4+180)/256 ≈ 0.72. endY uses the unscaled h, e.g. 2*(2+30)/128 = 0.5.
			endX = (widthEx + max) / roundWidth;
			endY = (float) (1 * sizemag) * (2 + h) / roundHeight;

			GL10 gl = Resource.getGLInstance();
			gl.glGenTextures(1, textures, 0);
			textureId = textures[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, fixbitmap, 0);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			pa.setTextSize(pTextSizePrev);
			// The bitmap can be recycled because texImage2D has already copied its pixels to GL.
			fixbitmap.recycle();
			createBuffer();

		} catch (Exception e) {
			NLog.printStackTrace(e);
		}
	}

	/**
	 * 描画設定をかえすのだ
	 * 
	 * @return
	 */
	public Paint getUsedPaint() {
		return usedPaint;
	}

}
