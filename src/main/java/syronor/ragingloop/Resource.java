/*
 * Loads images from the app's assets into Texture objects and builds text sprites whose
 * FontTexture bitmaps are drawn by loaders handed to the ViewController. All state is static:
 * getInstance stores the context that every loader needs, and setGLInstance stores the GL
 * reference and the controller. Both text sprite builders call queueEvent on that controller, so
 * setGLInstance must have run first. texture() reads only the image size and caches the result in
 * an LRU keyed by path and extension. splitTexture decodes the full bitmap and cuts it into a grid
 * of textures. close() drops the static references but leaves both caches filled.
 */
package syronor.ragingloop;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.LruCache;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 画像をロードするのに使用します<br>
 * テクスチャやスプライトの生成もここが担当します
 */
public class Resource {
    /** テクスチャをキャッシュする容量です byte単位 */
    private static final int cacheSize = 5 * 1024 * 1024 * 10;

    /** 自身のクラス */
    private static Resource instance;
    /** コンストラクタの引数で渡したコンテキスト */
    private static Context context;
    /** 現在のGL10 参照だけ持っておく */
    private static GL10 gl;


    /** スプライトを表示するのに使用するコントローラです */
    private static ViewController controller;


    /** この変数を変更しないようにして */
    private static final Paint paint = new Paint();


    /**
     * In splitTextSprite, JUSTIFY gets the same per-line offset of 0 as LEFT, but unlike LEFT it
     * is not centred vertically, because none of the final position branches matches it.
     */
    public enum TextAlign {
        AUTO, /* 1行だけの場合はCENTERと同じ それ以外はLEFTと同じ */
        CENTER, /* センタリング */
        LEFT, /* 左よせ */
        RIGHT, /* 右よせ */
        JUSTIFY /* 両端よせ */
    }


    /** テクスチャ削除用 */
    private static CopyOnWriteArrayList<Texture> destroyTextureList = new CopyOnWriteArrayList<>();

    /** 使用しているテクスチャたち */
    private static final LruCache<String, Texture> chache = new LruCache<String, Texture>(cacheSize) {
        // The LRU weight of a texture is roundup2 of its height times roundup2 of its width times
        // 4, and cacheSize (5*1024*1024*10 = 52,428,800) is the limit for the sum of these
        // weights; least recently used entries are dropped once it is passed.
        @Override
        protected int sizeOf(String key, Texture value) {
            return Texture.roundup2(value.height) * Texture.roundup2(value.width) * 4;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Texture oldValue, Texture newValue) {
        }
    };
    /** テキストのテクスチャをキャッシュする変数です 文字列がそのままキーとなる */
    private static final LruCache<String, FontTexture> fontCache = new LruCache<String, FontTexture>(300) {
        // No sizeOf is given, so LruCache counts each entry as 1 and at most 300 text textures are
        // kept.
        @Override
        protected void entryRemoved(boolean evicted, String key, FontTexture oldValue, FontTexture newValue) {
        }
    };

    /**
     * 初期化します 内部ではコンテキストのみ使用します
     *
     * @param context
     */
    private Resource(Context context) {
        Resource.context = context;
    }

    /** インスタンスを取得します */
    public synchronized static Resource getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new Resource(context);
                // Each new instance also starts an empty removal list, so textures queued before a
                // close() are dropped.
                destroyTextureList = new CopyOnWriteArrayList<>();
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }

            return instance;
        }

        return instance;
    }

    /**
     * Only references are cleared; texture() and loadBitmap() return null until getInstance is
     * called again, because context is null.
     */
    public static void close() {
        instance = null;
        context = null;
        gl = null;
        controller = null;
    }

    /** GL10を設定します 画面が回転してもリセットされるのでSurfaceの作成時ごとに実行します */
    public synchronized static void setGLInstance(GL10 gl, ViewController controller) {
        // Texture objects and text loaders created after this call receive this controller.
        Resource.gl = gl;
        Resource.controller = controller;
    }

    /** GL10を取得します */
    public synchronized static GL10 getGLInstance() {
        return gl;
    }

    /** メモリ上のテクスチャのキャッシュを破棄します */
    public synchronized static void clearChache() {
        // Both caches are emptied, so the next texture() or cached textSprite() call for any key
        // builds a new object.
        chache.evictAll();
        fontCache.evictAll();
    }

    /** 現在は何も行いません */
    public synchronized static void restoreTexture() {
    }

    /**
     * The texture is only queued here; getDestroyTexture hands out the list, and addDestroyTexture
     * has the same effect as this method.
     */
    public static void destroyTexture(Texture texture) {
        destroyTextureList.add(texture);
    }

    /**
     * 画像を読み込みキャッシュします
     *
     * @param path 拡張子のないパスを指定 例) file.png→file
     * @param ext 拡張子 例)png
     * @return 読み込みに失敗した場合 nullとなります
     */
    public synchronized static Texture texture(String path, String ext) {
        // Without a context from getInstance no asset can be opened, so nothing is cached and null
        // is returned.
        if (context == null) {
            NLog.e("Resource", "初期化されてない場合は画像を読み込めません");
            return null;
        }

        // The cache key is the path with its extension. A null path never hits the cache.
        if (path != null && chache.get(path + "." + ext) != null) {
            return chache.get(path + "." + ext);
        }

        AssetManager assets = context.getAssets();
        Texture texture = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // inJustDecodeBounds makes decodeStream fill only outWidth and outHeight without
            // allocating pixels, so the Texture is created from path, extension and size, with no
            // bitmap.
            options.inJustDecodeBounds = true;
            InputStream is = assets.open(path + "." + ext);
            BitmapFactory.decodeStream(is, new Rect(), options);
            is.close();
            texture = new Texture(path, ext, options.outWidth, options.outHeight, controller);

            texture.path = path;
            texture.ext = ext;

            chache.put(path + "." + ext, texture);
        } catch (Exception e) {
            // If opening the asset throws, the exception is logged, texture is still null and
            // nothing is cached, so the next call tries again.
            NLog.printStackTrace(e);
        }

        return texture;
    }

    /** テクスチャをキャッシュします */
    public static Texture texture(String path) {
        // texture("bg") looks up and caches the key bg.png.
        return texture(path, "png");
    }

    /** 画像を分割して取得します <br>
     * スレッドセーフです */
    public static synchronized Texture[] splitTexture(String path, int splitWidth, int splitHeight) {
        // An empty path returns an empty array without touching assets.
        if (path.equals("")) return new Texture[0];
        Bitmap bitmap = loadBitmap(path, "png");
        // splitWidth and splitHeight are the numbers of columns and rows, and splitBitmap derives
        // the cell size from them: a 512x256 image split 4 by 2 gives eight 128x128 cells.
        Bitmap[] bitmaps = splitBitmap(bitmap, splitWidth, splitHeight);
        // A single cell is the source itself, which its texture recycles after upload.
        if (!Arrays.asList(bitmaps).contains(bitmap)) bitmap.recycle();
        ArrayList<Texture> list = new ArrayList<>();

        for (Bitmap bitmap2 : bitmaps) {
            // Each cell becomes its own Texture from its bitmap and records the source path and
            // the grid counts.
            Texture texture = new Texture(bitmap2, controller);
            texture.path = path;
            texture.ext = "png";
            texture.splitX = splitWidth;
            texture.splitY = splitHeight;

            list.add(texture);
        }

        // Cells are in row order, left to right and then top to bottom, as splitBitmap builds
        // them.
        return list.toArray(new Texture[0]);
    }

    /** 画像を分割して取得します */
    public Bitmap[] splitBitmap(int id, int splitWidth, int splitHeight) {
        // Decodes an Android resource by id instead of an asset, then splits it with the same
        // column and row counts as splitTexture.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return splitBitmap(bitmap, splitWidth, splitHeight);
    }

    /** テキストを描画します */
    public synchronized static Sprite textSprite(double x, double y, int z, String str, int fontSize, int rgb) {
        return textSprite(x, y, z, str, fontSize, rgb, true);
    }

    /** テキストを描画します */
    public synchronized static Sprite textSprite(double x, double y, int z, String str, int fontSize, int rgb, boolean canChache) {
        // A null string is drawn as empty text and cached under a key such as "24:".
        if (str == null) str = "";

        // A fresh white Paint is made on each call, and the static paint field is not touched.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);

        Paint.FontMetrics fm = paint.getFontMetrics();

        final String[] strs = {str};
        Sprite sprite;
        // The key is the font size and the text, so each size gets its own texture. Colour is not
        // part of it because the paint is white and tinting happens through setColor.
        FontTexture texture = fontCache.get(fontSize + ":" + str);

        // With canChache false a new texture is always built and never stored, so any cached
        // texture for the same key stays as it is.
        if (texture == null || !canChache) {
            texture = new FontTexture();
            texture.usedPaint = paint;

            // The bitmap is the measured text width by the line height (bottom minus top); the
            // loader is handed to controller.queueEvent instead of being run here.
            FontTexture.TextureLoader textureLoader = texture.new TextureLoader(strs, (int) paint.measureText(strs[0]), (int) (fm.bottom - fm.top), paint, null);
            controller.queueEvent(textureLoader);

            if (canChache) {
                fontCache.put(fontSize + ":" + str, texture);
            }
        }

        // y is used as the baseline, and the negative fm.ascent moves the sprite up to the glyph
        // tops: y 100 with ascent -22 places it at 78.
        sprite = new Sprite(x, y + fm.ascent, texture, z);
        sprite.width = (int) paint.measureText(strs[0]);
        sprite.height = (int) (fm.bottom - fm.top);

        // A packed RGB int is split into channels from 0 to 1: 0xFF8000 gives 1.0, about 0.502,
        // and 0.0. Any alpha byte is ignored.
        sprite.setColor((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb >> 0 & 0xFF) / 255f);

        return sprite;
    }

    /**
     * テキストを描画します
     *
     * @param center x方向に中央寄せにするかどうか
     * @param maxWidth 行の最大の長さ 単位はピクセル
     */
    public synchronized static Sprite splitTextSprite(int x, int y, int z, String str, int fontSize, int rgb, int maxWidth, int height, boolean center) {
        // true maps to CENTER and false to AUTO, which centres only a result of one line.
        if (center) {
            return splitTextSprite(x, y, z, str, fontSize, rgb, maxWidth, height, TextAlign.CENTER);
        } else {
            return splitTextSprite(x, y, z, str, fontSize, rgb, maxWidth, height, TextAlign.AUTO);
        }
    }



    /**
     * テキストのテクスチャを作成してスプライトを返します
     *
     * @param maxWidth 文字列の描画幅 文字列の長さがこの値以上の場合は改行する
     * @param height 描画領域の高さ
     */
    public synchronized static Sprite splitTextSprite(int x, int y, int z, String str, int fontSize, int rgb, int maxWidth, int height, TextAlign align) {
        // Unlike textSprite, the colour is baked into the paint and nothing is cached, so each
        // call builds a new FontTexture.
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setColor(rgb);
        paint.setAntiAlias(true);

        // @s becomes a full-width space and @n splits the text into paragraphs; each paragraph is
        // wrapped on its own below.
        List<String> items = Arrays.asList(str.replace("@s", "　").split("@n"));
        ArrayList<String> lines = new ArrayList<String>();

        // @nで改行 文字数でも改行
        for (String text : items) {
            int start = 0;
            int end;
            do {
                // Measured from start; at least one character per line, so a character wider than
                // maxWidth still advances.
                end = start + Math.max(1, paint.breakText(text, start, text.length(), true, maxWidth, null));
                // For an empty paragraph end is pulled back to 0, so it still adds one empty line:
                // "a@n@nb" gives a blank middle line.
                if (end > text.length()) {
                    end = text.length();
                }

                // A line that starts with one of 、。,. loses that first character, but the break
                // point was measured with it included.
                lines.add(text.substring(start, end).replaceAll("^[、。,.]", ""));
                start = end;
            } while (end < text.length());
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        float tw = 0;
        // One line height for each wrapped line; tw becomes the widest line, so the texture holds
        // every line.
        float th = (fm.bottom - fm.top) * lines.size();

        for (String text : lines) {
            float len = paint.measureText(text);
            if (tw < len) tw = len;
        }

        ArrayList<Float> xs = null;

        // For LEFT, xs stays null and is passed to the loader as null.
        if (align != TextAlign.LEFT) {
            xs = new ArrayList<>();

            for (String text : lines) {
                if (align == TextAlign.CENTER || align == TextAlign.AUTO && lines.size() == 1) {
                    xs.add((tw - paint.measureText(text)) / 2);
                } else if (align == TextAlign.RIGHT) {
                    xs.add(tw - paint.measureText(text));
                } else {
                    xs.add(0f);
                }
            }
        }

        FontTexture texture = new FontTexture();
        FontTexture.TextureLoader loader = texture.new TextureLoader(lines.toArray(new String[0]), (int) tw, (int) th, paint, xs);
        controller.queueEvent(loader);

        if (align == TextAlign.AUTO || align == TextAlign.CENTER)
        // 上下左右中央よせ
        {
            // Centres the block in the maxWidth by height box: maxWidth 300, tw 200, height 100
            // and th 60 move x by 50 and y by 20. Text larger than the box gives negative offsets.
            y = (int) (y + (height - th) * 1d / 2d);
            x = (int) (x + (maxWidth - tw) * 1d / 2d);
        } else if (align == TextAlign.RIGHT)
        // 右よせ 上下中央よせ
        {
            y = (int) (y + (height - th) * 1d / 2d);
            // Puts the block's right edge at x plus maxWidth.
            x = (int) (x + (maxWidth - tw) * 1d);
        } else if (align == TextAlign.LEFT)
            // 左よせ 上下中央よせ
            y = (int) (y + (height - th) * 1d / 2d);


        // Unlike textSprite, y here is the top of the block, not a baseline.
        Sprite sprite = new Sprite(x, y, texture, z);
        sprite.width = (int) tw;
        sprite.height = (int) th;

        return sprite;
    }


    /**
     * 画像を読み込みます
     *
     * @param path 拡張子のないパスを指定 例) file.png→file
     * @param ext 拡張子 例)png
     * @return 読み込みに失敗した場合 nullとなります
     */
    public static Bitmap loadBitmap(String path, String ext) {
        // Same guard as texture(), but this method decodes full pixels and does not use the cache.
        if (context == null) {
            NLog.e("Resource", "初期化されてない場合は画像を読み込めません");
            return null;
        }

        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            InputStream is = assets.open(path + "." + ext);
            // decodeStream returns null for data it cannot decode, and an exception from open also
            // leaves null.
            bitmap = BitmapFactory.decodeStream(is, new Rect(), options);
            is.close();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        return bitmap;
    }

    /** 画像を分割して取得します */
    public static Bitmap[] splitBitmap(Bitmap bitmap, int splitWidth, int splitHeight) {
        // Cell size is the integer quotient, so leftover edge pixels are dropped: a width of 100
        // in 3 columns gives 33-pixel cells and ignores 1 column.
        return splitBitmap(bitmap, splitWidth, splitHeight, bitmap.getWidth() / splitWidth, bitmap.getHeight() / splitHeight);
    }

    public static Bitmap[] splitBitmap(Bitmap bitmap, int splitX, int splitY, int splitWidth, int splitHeight) {
        ArrayList<Bitmap> list = new ArrayList<>();

        try {
            // A 1 by 1 grid, or counts of zero or less, puts the source bitmap itself in the
            // result instead of a copy.
            if (splitX <= 1 && splitY <= 1) {
                list.add(bitmap);
            } else {
                for (int y = 0; y < splitY; y++) {
                    for (int x = 0; x < splitX; x++) {
                        // createBitmap throws if a cell runs past the source; the catch then
                        // returns the cells made so far.
                        Bitmap cell = Bitmap.createBitmap(bitmap, x * splitWidth, y * splitHeight, splitWidth, splitHeight);
                        list.add(cell);
                    }
                }
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        return list.toArray(new Bitmap[0]);
    }


    /**
     * The live list is returned, not a copy; CopyOnWriteArrayList lets callers iterate over it
     * while textures are being added.
     */
    public CopyOnWriteArrayList<Texture> getDestroyTexture() {
        return destroyTextureList;
    }

    public static void addDestroyTexture(Texture mTexture) {
        destroyTextureList.add(mTexture);
    }
}
