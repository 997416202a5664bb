package id.code.commons.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Glide 3 module of the library: it teaches Glide the {@link ImageResource} model, a drawable
 * resource of any kind (bitmap, shape or vector), which Glide's own resource loader cannot decode
 * when it is XML. Glide finds the module through a meta-data entry of the manifest whose name is
 * this class (or a subclass) and whose value is "GlideModule".
 */
public class GlideModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(ImageResource.class, InputStream.class, new ModelLoaderFactory<ImageResource, InputStream>() {
            @Override
            public ModelLoader<ImageResource, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new ImageResourceLoader(context);
            }

            @Override
            public void teardown() {
            }
        });
    }

    /**
     * A drawable resource as a Glide model. Equal resource ids are equal models, so they share the
     * cache entries.
     */
    public static class ImageResource {
        private final int resourceId;

        public ImageResource(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return resourceId;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ImageResource && ((ImageResource) o).resourceId == resourceId;
        }

        @Override
        public int hashCode() {
            return resourceId;
        }
    }

    /**
     * Draws the resource into a bitmap at the requested size (its own size when it has one) and
     * hands it to Glide as a PNG stream.
     */
    private static class ImageResourceLoader implements StreamModelLoader<ImageResource> {
        private final Context context;

        ImageResourceLoader(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public DataFetcher<InputStream> getResourceFetcher(final ImageResource model, final int width, final int height) {
            return new DataFetcher<InputStream>() {
                @Override
                public InputStream loadData(Priority priority) {
                    Drawable drawable = ContextCompat.getDrawable(context, model.getResourceId());
                    int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(width, 1);
                    int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(height, 1);
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(new Canvas(bitmap));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    bitmap.recycle();
                    return new ByteArrayInputStream(out.toByteArray());
                }

                @Override
                public void cleanup() {
                }

                @Override
                public String getId() {
                    return "ImageResource:" + model.getResourceId();
                }

                @Override
                public void cancel() {
                }
            };
        }
    }
}
