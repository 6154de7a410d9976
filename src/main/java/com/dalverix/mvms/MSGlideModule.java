/*
 * Registers a Glide loader so that MSSmartSearchItemInfoModel objects can be used as image sources
 * and read as InputStreams through StreamLoaders.InputStreamFactory.
 */
package com.dalverix.mvms;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.dalverix.mvms.local.bean.MSSmartSearchItemInfoModel;
import com.dalverix.mvms.utils.glide.StreamLoaders;

import java.io.InputStream;

public class MSGlideModule implements GlideModule {

    /**
     * Left empty, so Glide keeps its default builder settings.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        registry.register(MSSmartSearchItemInfoModel.class, InputStream.class, new StreamLoaders.InputStreamFactory());
    }
}
