package com.dalverix.mvms;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.g;
import com.bumptech.glide.h;
import com.bumptech.glide.m.a;
import com.dalverix.mvms.local.bean.MSSmartSearchItemInfoModel;
import com.dalverix.mvms.utils.glide.StreamLoaders;

import java.io.InputStream;

public class MSGlideModule implements a {

    /**
     * Leaves the builder untouched.
     */
    @Override
    public void a(@NonNull Context context, @NonNull h builder) {

    }

    @Override
    public void b(Context context, g registry) {
        // Every call builds a fresh StreamLoaders.InputStreamFactory, keyed by
        // MSSmartSearchItemInfoModel and InputStream.
        registry.r(MSSmartSearchItemInfoModel.class, InputStream.class, new StreamLoaders.InputStreamFactory());
    }
}
