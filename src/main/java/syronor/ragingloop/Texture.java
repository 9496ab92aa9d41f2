/*
 * Holds an OpenGL texture and the texture-coordinate fractions that pick the drawn part of it. The
 * constructors record the size and queue a Runnable onto the GL thread. TextureLoader decodes the
 * asset (or takes the given Bitmap) and calls restoreTexture, which pads the image to power-of-two
 * sizes, uploads it and rebuilds the coordinate buffer through createBuffer. TextureCreator
 * instead reuses another texture's id and computes a sub-rectangle of it, so the parent must be
 * uploaded before that runnable runs. isActive turns true only once a runnable has run, and shared
 * keeps finalize from queueing a borrowed id for destruction.
 */
package syronor.ragingloop;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import syronor.ragingloop.object.SaveData;

/**
 * OpenGL用のﾃｸｽﾁｬ
 *
 * Bitmapまたはアセットの画像ファイルから、GLスレッド上でﾃｸｽﾁｬを作成します。
 * 他ﾃｸｽﾁｬの一部を切り出して共有することもできます。
 */
public class Texture {

	/**
	 * 紐付いているﾃｸｽﾁｬID
	 */
	public int textureId;

	/**
	 * 切り取り具合 (左上)
	 */
	float startX, startY;

	/**
	 * 切り取り具合 (右下)
	 */
	float endX, endY;

	/**
	 * Image size in pixels. For a cut-out texture it is the cut size; restoreTexture replaces it
	 * with the decoded bitmap's size.
	 */
	int width, height;

	/**
	 * Power-of-two size of the uploaded texture, halved again when SaveData.lowTexture is set.
	 */
	int roundWidth, roundHeight;

	/**
	 * Direct, native-order buffer of four u,v pairs, replaced whenever createBuffer runs.
	 */
	public FloatBuffer texcoordsBuffer;

	/**
	 * 生きているか
	 */
	public boolean isActive;

	/**
	 * イメージへのパス
	 */
	public String path;
	/**
	 * 画像ファイルの拡張子
	 */
	public String ext;

	/**
	 * Only written through setSplitX and setSplitY in this class.
	 */
	int splitX, splitY;

	/**
	 * Maximum heap in megabytes, computed on the first restoreTexture call while it is still 0.
	 */
	private long dalvikHeap = 0;

	/**
	 * 共有中か
	 */
	boolean shared = false;

	/**
	 * Starts with the whole texture selected (0..1 on both axes); the other constructors that set
	 * anything call this first.
	 */
	protected Texture() {
		startX = 0f;
		startY = 0f;
		endX = 1f;
		endY = 1f;
	}

	/**
	 * 何も初期化しないｺﾝｽﾄﾗｸﾀ
	 */
	public Texture(Bitmap bm, GLSurfaceView view, boolean debug) {

	}

	/**
	 * Bitmapを指定します。
	 */
	public Texture(Bitmap bm, GLSurfaceView view) {
		this();

		// The upload happens later on the GL thread, but width and height are filled now so
		// getWidth and getHeight answer before it runs.
		view.queueEvent(new TextureLoader(bm));
		width = bm.getWidth();
		height = bm.getHeight();


	}

	/**
	 * ファイル名とファイル拡張子を指定します。
	 */
	public Texture(String path, String ext, int width, int height, GLSurfaceView view) {
		this();

		// The file is not decoded until the GL thread runs, so the caller supplies the size;
		// restoreTexture overwrites it with the real size.
		view.queueEvent(new TextureLoader(path, ext));
		this.width = width;
		this.height = height;


	}




	/**
	 * Runs on the GL thread and holds either a ready Bitmap or an asset path and extension.
	 */
	final class TextureLoader implements Runnable {

		Bitmap bm;
		String path;
		String ext;

		public TextureLoader(Bitmap bm) {
			this.bm = bm;
		}

		public TextureLoader(String path, String ext) {
			this.path = path;
			this.ext = ext;
		}

		@Override
		public void run() {
			// Bitmapが指定されていない場合はpathからアセットを読み込む
			if (bm == null && path != null) {
				AssetManager assets = NovelGameActivity.getContext().getAssets();
				InputStream stream = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;

					// The asset name is path, a dot, then ext; for example "bg" and "png" open
					// "bg.png".
					stream = assets.open(path + "." + ext);
					bm = BitmapFactory.decodeStream(stream, new Rect(), options);
					stream.close();
				} catch (IOException e) {
					// The exception is only logged, and bm then stays null.
					NLog.printStackTrace(e);
				}
			}

			// OpenGL用にテクスチャ作成
			restoreTexture(bm);
			// Set only after upload, so it signals that textureId is valid.
			isActive = true;

			// The bitmap is recycled after upload, so a Bitmap passed to the constructor belongs
			// to this texture from then on.
			bm.recycle();
		}
	}

	/**
	 * 他ﾃｸｽﾁｬに重なった状態のﾃｸｽﾁｬを作成します。
	 */
	public Texture(Texture t, float x, float y, float wx, float wy, ViewController controller)
	{
		this();

		width = (int) wx;
		height = (int) wy;

		// The sub-rectangle is computed on the GL thread, when the parent's endX, endY and
		// textureId are readable.
		controller.queueEvent(new TextureCreator(t, x, y, wx, wy));
	}




	/**
	 * Takes sx, sy, ex, ey in pixels of t. They become fractions of t's texture through the part
	 * the image fills (endX, endY), so t must already be uploaded. For example, with t at 300 wide
	 * (padded to 512), sx 100 and ex 50 give startX 0.195 and endX 0.293; with the low setting the
	 * image fills the texture, giving 0.333 and 0.5.
	 */
	class TextureCreator implements Runnable {

		Texture t;
		float sx, sy, ex, ey;

		public TextureCreator(Texture t, float sx, float sy, float ex, float ey) {
			this.t = t;
			this.sx = sx;
			this.sy = sy;
			this.ex = ex;
			this.ey = ey;
		}

		@Override
		public void run() {
			// Borrows the parent's GL texture; no new texture is generated.
			textureId = t.textureId;
			isActive = true;

			// ex and ey are sizes, so the right and bottom edges are sx + ex and sy + ey.
			startX = sx * t.endX / t.width;
			endX = (sx + ex) * t.endX / t.width;
			startY = sy * t.endY / t.height;
			endY = (sy + ey) * t.endY / t.height;

			roundWidth = t.roundWidth;
			roundHeight = t.roundHeight;

			path = t.path;
			ext = t.ext;

			createBuffer();
			// Marks the id as borrowed so that finalize does not queue the parent's texture for
			// deletion.
			shared = true;
		}
	}


	/**
	 * 指定した画像からﾃｸｽﾁｬを再作成します
	 *
	 * @param bm 描画するﾋﾞｯﾄﾏｯﾌﾟ
	 */
	public synchronized void restoreTexture(Bitmap bm) {

		// 画像数値計算
		width = bm.getWidth();
		height = bm.getHeight();
		// Receives the single texture name from glGenTextures.
		int[] buff = new int[1];

		if (dalvikHeap == 0)
			dalvikHeap = Runtime.getRuntime().maxMemory() / 1024 / 1024;

		// Example: a 300x200 image gives 512x256, so endX = 300/512 = 0.586 and endY = 200/256 =
		// 0.781, and only that part of the texture is sampled.
		roundWidth = roundup2(width);
		roundHeight = roundup2(height);

		endX = 1.0f * width / roundWidth;
		endY = 1.0f * height / roundHeight;


		// Halves the texture (512x256 becomes 256x128) and scales the whole image into it, so the
		// coordinates then span the full 0..1.
		if (SaveData.lowTexture) {
			// 下位テクスチャ対応
			roundHeight /= 2;
			roundWidth /= 2;
			endX = 1f;
			endY = 1f;
		}

		Bitmap.Config config = Bitmap.Config.ARGB_8888;

		// テクスチャﾒﾓﾘをﾊﾞｯﾌｧに作成
		Bitmap texture = Bitmap.createBitmap(
				roundWidth, roundHeight, config);

		// そこにキャンバスを作成
		Canvas canvas = new Canvas(texture);

		// Downscales into a temporary bitmap, draws it, and recycles it right away.
		if (SaveData.lowTexture) {
			// ダウンスケーリング
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
			Bitmap bm2 = Bitmap.createScaledBitmap(bm, roundWidth, roundHeight, true);
			canvas.drawBitmap(bm2, 0, 0, paint);
			bm2.recycle();
		} else {
			// そのままキャンバスに書き込む
			canvas.drawBitmap(bm, 0f, 0f, null);
		}

		// A width of 0 gives roundWidth 0 and 0/0 = NaN above; this puts the coordinate back to 0.
		if (width == 0) {
			endX = 0;
		}
		if (height == 0) {
			endY = 0;
		}

		// Every caller in this class reaches this point from a runnable queued on the GL thread.
		GL10 gl = Resource.getGLInstance();

		// それからテクスチャに変換
		gl.glGenTextures(1, buff, 0);
		textureId = buff[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// Uploads the padded bitmap as mip level 0 of the bound texture, after which the bitmap
		// copy can be recycled.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);

		// メモリ解放
		texture.recycle();


		// 各種設定
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		// Linear filtering with clamp-to-edge, so sampling at the edges does not wrap around to
		// the opposite side.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// Must come after endX and endY are final, because the buffer copies them.
		createBuffer();
	}

	/**
	 * 切り出し状態が変わったので再度バッファを設定します。
	 */
	public void createBuffer() {

		// Corners in order top-left, top-right, bottom-left, bottom-right as (startX,startY),
		// (endX,startY), (startX,endY), (endX,endY).
		float[] textureCoordinates = {
				0.0f + startX, 0.0f + startY, 1.0f * endX, 0.0f + startY, 0.0f + startX, 1.0f * endY,
				1.0f * endX,
				1.0f * endY
		};

		// 8 floats of 4 bytes is 32 bytes; native byte order lets GL read the floats directly.
		ByteBuffer byteBufferT = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
		byteBufferT.order(ByteOrder.nativeOrder());
		texcoordsBuffer = byteBufferT.asFloatBuffer();
		texcoordsBuffer.put(textureCoordinates);
		// Rewinds after put so a reader starts at the first coordinate.
		texcoordsBuffer.position(0);

	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Only owning textures queue their id for destruction; shared ones skip it, because
			// deleting the id would break the parent.
			if (!shared) {
				Resource.addDestroyTexture(this);
				isActive = false;
			}
		} catch (Exception e) {
			NLog.printStackTrace(e);
		} finally {
			super.finalize();
		}
	}

	public boolean isShared() {
		return shared;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}




	void setPath(String path) {
		this.path = path;
	}

	void setExt(String ext) {
		this.ext = ext;
	}

	void setSplitX(int splitX) {
		this.splitX = splitX;
	}

	void setSplitY(int splitY) {
		this.splitY = splitY;
	}

	/**
	 * n以上で最小の2のべき乗を返します。(負数と0は0)
	 * 
	 * @param n
	 * @return
	 */
	public static int roundup2(int n) {
		// Negatives return 0, and 0 becomes -1 and then 0 again.
		if (n < 0) {
			return 0;
		}

		// Subtracting first keeps exact powers unchanged, so 256 becomes 255, smears to 255 and
		// returns 256.
		n--;

		// Copies the highest set bit into every lower bit. Example: 300 becomes 299 (100101011b),
		// smears to 511 and returns 512. Inputs above 2^30 smear to 0x7FFFFFFF, and the increment
		// overflows to Integer.MIN_VALUE.
		n |= n >> 1;
		n |= n >> 2;
		n |= n >> 4;
		n |= n >> 8;
		n |= n >> 16;

		return ++n;
	}
}
