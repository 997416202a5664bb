package id.code.onta.android.activity.timeline;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.zalravex.onta.android.activity.NotifiableBindingActivity;

import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.PhotoSlideBinding;
import id.code.onta.android.binding.ViewPagerBinding;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.model.timeline.TimelineMediaModel;
import id.code.onta.android.model.timeline.TimelinePostModel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimelinePhotoScreenActivity extends NotifiableBindingActivity<ViewPagerBinding> {

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.setDisplayHomeAsUpEnabled(true);
        TimelinePostModel timelinePost = super.getIntent().getParcelableExtra(TimelinePostModel.class.getSimpleName());
        TimelineMediaModel imageMedia = super.getIntent().getParcelableExtra(TimelineMediaModel.class.getSimpleName());
        int activeIndex = 0;

        // Picks the last media whose path matches the tapped one, ignoring case. Null paths are
        // skipped, and if nothing matches the pager opens on the first page.
        for (int i = 0; i < timelinePost.getMedias().size(); ++i) {
            String mediaLink = timelinePost.getMedias().get(i).getMediaPath();
            if (mediaLink != null && mediaLink.equalsIgnoreCase(imageMedia.getMediaPath()))
                activeIndex = i;
        }

        // The adapter must be set before setCurrentItem and before the indicator is attached, so
        // the pager has pages to select and count.
        super.getBinding().viewPager.setAdapter(new MediaPagerAdapter(timelinePost.getMedias()));
        super.getBinding().viewPager.setCurrentItem(activeIndex);
        super.getBinding().viewPagerIndicator.setupViewPager(super.getBinding().viewPager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.getMenuInflater().inflate(R.menu.menu_download_img, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.downloadImage:
                if (Build.VERSION.SDK_INT > 22) {
                    // Request code 200 is matched in onRequestPermissionsResult, and the download
                    // starts only from there.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                } else {
                    onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            new int[]{PackageManager.PERMISSION_GRANTED});
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first result is checked because exactly one permission is requested.
        boolean locationPermission = requestCode == 200 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (locationPermission) {
            TimelinePostModel timelinePost = super.getIntent().getParcelableExtra(TimelinePostModel.class.getSimpleName());
            TimelineMediaModel imageMedia = super.getIntent().getParcelableExtra(TimelineMediaModel.class.getSimpleName());

            // The current pager position indexes the same media list the adapter was built from,
            // so page and media always line up. Type 0 is saved as an image and type 1 as a video;
            // any other type is ignored.
            TimelineMediaModel media = timelinePost.getMedias().get(this.getBinding().viewPager.getCurrentItem());

            if (media.getMediaType() == 0) {
                downloadImage(media);
            } else if (media.getMediaType() == 1) {
                downloadVideo(media);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void downloadVideo(final TimelineMediaModel media) {

        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Downloading. Please wait...", true);

        new AsyncTask<Void, Integer, Void>() {


            protected Void doInBackground(Void... params) {
                try {
                    progressDialog.show();
                    // The file name is a timestamp with second resolution, so it always has the
                    // form Onta_yyyyMMdd_HHmmss.mp4 (15 characters between the prefix and the
                    // extension).
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String mediaID = "Onta_" + simpleDateFormat.format(new Date()) + ".mp4";
                    String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).toString();
                    File folder = new File(path, "Onta"); //folder name
                    // The mkdir result is ignored, so an existing folder is accepted as is.
                    folder.mkdir();
                    final File outFile = new File(folder, mediaID);
                    URL u = new URL(media.getMediaPath());
                    URLConnection c = u.openConnection();

                    DataInputStream stream = new DataInputStream(c.getInputStream());
                    // The nested finally blocks close the file before the network stream, and each
                    // one closes even if the copy throws.
                    try {
                        DataOutputStream fos = new DataOutputStream(new FileOutputStream(outFile));
                        try {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = stream.read(buffer)) != -1) {
                                fos.write(buffer, 0, read);
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } catch (IOException e) {
                        outFile.delete();
                        throw e;
                    } finally {
                        stream.close();
                    }

                    Log.d("downloadVideo", "video download finished");
                    // The toast and dismiss must run on the UI thread. onPostExecute dismisses
                    // again, which also covers the IOException path where this runnable never
                    // runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(),
                                    "Saved in " + outFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });

                } catch (IOException e) {
                    App.logError("downloadVideo", e, true);
                    final String message = App.getErrorMessage(e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                progressDialog.dismiss();
            }
        }.execute();

    }


    private void downloadImage(TimelineMediaModel media) {

        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Downloading. Please wait...", true);

        Glide.with(getContext())
                .load(media.getMediaPath())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        // Dismissed before the file is written. The JPEG encode and write below
                        // run in this callback on the main thread.
                        progressDialog.dismiss();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        String mediaID = "Onta_" + simpleDateFormat.format(new Date()) + ".jpg";

                        String path = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).toString();
                        File folder = new File(path, "Onta"); //folder name

                        folder.mkdir();
                        try {
                            File outFile = new File(folder, mediaID);

                            Log.i("onResourceReady: ", outFile.getPath());

                            OutputStream outStream = new FileOutputStream(outFile);
                            // Quality 100 is JPEG's maximum, so the saved copy is re-encoded with
                            // the least loss.
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            outStream.close();

                            Toast.makeText(TimelinePhotoScreenActivity.this,
                                    "Saved in " + outFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            App.logError("downloadImage", e, true);
                            Toast.makeText(TimelinePhotoScreenActivity.this,
                                    App.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Without this, a failed load would leave the dialog showing.
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected int getBindingLayout() {
        return R.layout.activity_timeline_photo_screen;
    }


    /**
     * Video pages show a fixed placeholder that opens an external player. Image pages download the
     * file and show it in a zoomable view. Each page's own root view is returned as its key.
     */
    private static class MediaPagerAdapter extends PagerAdapter implements View.OnClickListener {
        private ArrayList<TimelineMediaModel> mediaList;

        MediaPagerAdapter(ArrayList<TimelineMediaModel> mediaList) {
            this.mediaList = mediaList;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View view;
            TimelineMediaModel media = mediaList.get(position);


            // videos get a placeholder image that opens an external player on click
            if (media.getMediaType() == 1) {
                FrameLayout layout = new FrameLayout(container.getContext());
                view = layout;
                ImageView mediaImage = new ImageView(container.getContext());
                mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                layout.setOnClickListener(this);
                layout.addView(mediaImage);
                // The tag carries the media to onClick, so one listener can serve every video
                // page.
                layout.setTag(media);

                container.addView(view);
                Glide.with(container.getContext())
                        .load(R.mipmap.image_video)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(mediaImage);

            } else {
                final PhotoSlideBinding viewBinding = PhotoSlideBinding.inflate(LayoutInflater.from(container.getContext()));
                loadImage(container, viewBinding, mediaList.get(position));
                container.addView(viewBinding.getRoot());
                view = viewBinding.getRoot();
            }
            return view;

        }

        private void loadImage(final ViewGroup container, final PhotoSlideBinding viewBinding, final TimelineMediaModel media) {
            // A page with no context cannot start a load.
            if (container.getContext() == null) return;

            viewBinding.errorView.setLoading(true);
            viewBinding.getRoot().setTag(Glide.with(container.getContext())
                    .load(media.getMediaPath())
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {

                            // Allows zooming up to 8 times.
                            viewBinding.photoView.setMaxScale(8);
                            viewBinding.photoView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                            // Starts slightly zoomed in at 1.1, centred on half the configured
                            // dimension. For example, a dimension of 1080 centres on (540, 540).
                            viewBinding.photoView.setScaleAndCenter(1.1f, new PointF(
                                    RemoteConfig.getInstance().getImageDimension() / 2,
                                    RemoteConfig.getInstance().getImageDimension() / 2));
                            viewBinding.errorView.hideAll();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            App.logError("loadSlideImage", e, true);
                            viewBinding.errorView.showError(App.getErrorMessage(e));
                        }

                    }));

            // The retry reruns the whole load for this same page and media.
            viewBinding.errorView.setOnErrorRetryListener(new FrameErrorView.RetryListener() {
                @Override
                public void onErrorRetry() {
                    loadImage(container, viewBinding, media);
                }
            });
        }

        @Override
        public int getCount() {
            // A null list gives a pager with no pages instead of throwing.
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity with the view is the match.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public void onClick(View v) {
            Uri playUri = Uri.parse(((TimelineMediaModel) v.getTag()).getMediaPath());
            Intent intent = new Intent(Intent.ACTION_VIEW, playUri)
                    .setDataAndType(playUri, "video/mp4");
            v.getContext().startActivity(intent);
        }
    }
}
