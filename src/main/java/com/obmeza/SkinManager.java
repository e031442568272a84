/*
 * Loads skin images from the app's assets and picks per-skin resource ids, both driven by
 * SkinConfigManager's current skin. The directory for the active skin comes from getSkinFileName,
 * and the resource index comes from getCurSkinType. One shared instance is created lazily under a
 * lock and keeps the AssetManager from the first Context it receives. Each loader opens a stream,
 * decodes it, and closes it through close in a finally block, so the stream is released on both
 * success and failure.
 */
package com.obmeza;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.velmerex.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 换肤的核心类
 */
public class SkinManager {
    private AssetManager mAssetManager;
    /**
     * Lazily created shared instance, guarded by the synchronized getInstance.
     */
    private static SkinManager mSkinManager;

    private SkinManager(Context context) {
        mAssetManager = context.getAssets();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized SkinManager getInstance(Context context) {
        if (mSkinManager == null) {
            mSkinManager = new SkinManager(context);
        }
        return mSkinManager;
    }

    /**
     * 从assets中当前皮肤目录下加载对应的drawable，加载失败时使用默认图片
     * @param fileName 皮肤目录下的文件名
     */
    public Drawable getSkinDrawable(Context context ,String fileName) {
        Drawable d=null;
        InputStream is = null;
        try {
           String name=SkinConfigManager.getInstance(context).getSkinFileName();
            // The path is the current skin directory name, then "/", then fileName. A missing or
            // undecodable file gives the default image.
            is = mAssetManager.open(name + "/"
                    + fileName);
            d= Drawable.createFromStream(is, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(is);
        }
        // Covers both a failed open and a null decode result, so callers of getSkinDrawable never
        // get null.
        if(d==null)
            d=context.getResources().getDrawable(R.drawable.nopicture);
        return d;
    }

    /**
     * 获取当前皮肤对应的res
     */
    public int getSkinRes(int[] res,Context context)
    {
        // res needs one entry per skin type, indexed by the current type. For example, type 1 with
        // {a, b} returns b. A type at or beyond res.length throws ArrayIndexOutOfBoundsException.
        return   res[SkinConfigManager.getInstance(context).getCurSkinType()];

    }

    /**
     * 从assets中当前皮肤目录下加载对应的Bitmap
     *
     * @param fileName 皮肤目录下的文件名
     */
    public Bitmap getSkinBitmap(Context context ,String fileName) {
        InputStream is = null;
        Bitmap b = null;
        try {
            String name=SkinConfigManager.getInstance(context).getSkinFileName();
            is = mAssetManager.open(name + "/"+ fileName);
            b = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(is);
        }
        // Unlike getSkinDrawable there is no default image. The result is null when the file is
        // missing or BitmapFactory cannot decode it.
        return b;
    }

    /**
     * A failure while closing is only printed, so it never replaces the caller's result.
     */
    private static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
