/*
 * Lets Glide load a smart search result's snapshot straight from the model. The factory builds a
 * loader that gives Glide a new SnapshotFetcher for each request, and the fetcher turns the
 * result's Base64 text into an in-memory stream for Glide to decode. Glide keys its cache on the
 * fetcher's id, so results with equal device, channel, session and time share one cached picture.
 */
package com.dalverix.mvms.utils.glide;

import android.content.Context;
import android.util.Base64;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.dalverix.mvms.local.bean.MSSmartSearchItemInfoModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Glide loaders of the app's own models.
 */
public class StreamLoaders {

    /** Loads the snapshot of a smart search result, which the device sends Base64-encoded in source. */
    public static class InputStreamFactory implements ModelLoaderFactory<MSSmartSearchItemInfoModel, InputStream> {

        @Override
        public ModelLoader<MSSmartSearchItemInfoModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new StreamModelLoader<MSSmartSearchItemInfoModel>() {
                @Override
                public DataFetcher<InputStream> getResourceFetcher(MSSmartSearchItemInfoModel model, int width, int height) {
                    // The requested width and height are not used, so the whole snapshot is always
                    // decoded.
                    return new SnapshotFetcher(model);
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    private static class SnapshotFetcher implements DataFetcher<InputStream> {

        private final MSSmartSearchItemInfoModel model;

        SnapshotFetcher(MSSmartSearchItemInfoModel model) {
            this.model = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // A missing or empty snapshot throws, so Glide reports the load as failed instead of
            // decoding zero bytes.
            if (model.source == null || model.source.isEmpty()) {
                throw new IOException("no snapshot in result " + getId());
            }
            return new ByteArrayInputStream(Base64.decode(model.source, Base64.DEFAULT));
        }

        /**
         * There is nothing to release, because the stream only wraps an array in memory.
         */
        @Override
        public void cleanup() {
        }

        /** One result: device, channel, search session and time of the picture. */
        @Override
        public String getId() {
            return model.devId + "-" + model.chanId + "-" + model.sid + "-" + model.pts;
        }

        /**
         * There is nothing to stop, since loadData decodes in one synchronous step.
         */
        @Override
        public void cancel() {
        }
    }
}
