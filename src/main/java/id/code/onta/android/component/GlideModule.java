/*
 * Static helpers, built on the shared GlideModule base class, that put images and drawables into
 * views. Resource images go to Glide as an ImageResource wrapper on Lollipop and newer, and as a
 * plain Integer resource id on older releases. URL images load as strings with different scaling
 * and disk cache settings. Vector drawables are created with VectorDrawableCompat and set as a
 * background or a compound drawable. Most URL loaders clear the image on null. Every loader that
 * takes a URL or a user swallows IllegalArgumentException, so a failed start leaves the view as it
 * was. Avatars are picked from fixed badge resources by member type.
 */
package id.code.onta.android.component;

import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.code.commons.android.util.StringUtils;
import id.code.onta.android.R;
import id.code.onta.android.model.user.UserModel;

public class GlideModule extends id.code.commons.android.GlideModule {
    
    /**
     * The badge wrappers are built once and reused by loadUserAvatar and loadImageOrPlaceholder.
     */
    private static final ImageResource localGuideBadge = new ImageResource(
            R.drawable.ic_local_guide
    );
    
    private static final ImageResource tourLeaderBadge = new ImageResource(
            R.drawable.ic_tour_leader
    );
    
    private static final ImageResource travelerBadge = new ImageResource(
            R.drawable.ic_traveler
    );
    
    private static final ImageResource vendorBadge = new ImageResource(
            R.drawable.ic_vendor
    );
    
    private static final ImageResource accountBadge = new ImageResource(
            R.drawable.ic_account
    );
    
    /**
     * fitCenter fits the whole resource inside the view, and RESULT keeps only the transformed
     * image in the disk cache. The version check decides whether Glide receives the ImageResource
     * object or the raw id. No exception is caught here.
     */
    public static void loadImageResource(ImageView imageView, int resId) {
        ImageResource imageResource = new ImageResource(resId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Glide.with(imageView.getContext())
                    .load(imageResource)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .fitCenter()
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .load(Integer.valueOf(imageResource.getResourceId()))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .fitCenter()
                    .into(imageView);
        }
    }
    
    /**
     * Same path as loadImageResource, but centerCrop fills the view and trims whatever overflows.
     */
    public static void loadImageResourceCropped(ImageView imageView, int resId) {
        ImageResource imageResource = new ImageResource(resId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Glide.with(imageView.getContext())
                    .load(imageResource)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .load(Integer.valueOf(imageResource.getResourceId()))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .into(imageView);
        }
    }
    
    public static void setBackgroundDrawable(View view, int resId) {
        // VectorDrawableCompat lets vector resources load on releases without native vector
        // drawable support. No theme is passed.
        view.setBackground(VectorDrawableCompat.create(view.getResources(), resId, null));
    }
    
    public static void setStartDrawable(TextView textView, int resId) {
        // All four compound drawables are replaced: the vector goes in the left slot and the other
        // three are cleared. Bounds come from the drawable's intrinsic size.
        textView.setCompoundDrawablesWithIntrinsicBounds(
                VectorDrawableCompat.create(textView.getResources(), resId, null),
                null, null, null
        );
    }
    
    public static void setEndDrawable(TextView textView, int resId) {
        // Only the right slot is filled, and anything previously set on the other sides is
        // removed.
        textView.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                VectorDrawableCompat.create(textView.getResources(), resId, null),
                null
        );
    }
    
    public static void setTopDrawable(TextView textView, int resId) {
        // Only the top slot is filled, and the other three compound drawables are cleared.
        textView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                VectorDrawableCompat.create(textView.getResources(), resId, null),
                null, null
        );
    }
    
    public static void loadImage(ImageView imageView, String url) {
        // Glide throws IllegalArgumentException, for instance when the context's activity is
        // already destroyed. The exception is swallowed and the view is left unchanged.
        try {
            // A null URL clears the view instead of calling Glide, so the view does not keep
            // showing a previous image.
            if (url == null) {
                imageView.setImageDrawable(null);
                return;
            }
        
            // ALL caches both the downloaded source and the fitted result on disk.
            Glide.with(imageView.getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
    }
    
    public static void loadImageWithPlaceholder(ImageView imageView, String url, int resId) {
        try {
            if (url == null) {
                imageView.setImageDrawable(null);
                return;
            }
            
            // The placeholder vector shows while loading, and dontAnimate swaps in the loaded
            // image without a cross-fade.
            VectorDrawableCompat placeHolderDrawable = VectorDrawableCompat.create(imageView.getResources(), resId, null);
            Glide.with(imageView.getContext())
                    .load(url)
                    .placeholder(placeHolderDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .fitCenter()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
    }
    
    public static void loadImageWithPlaceholderUrl(ImageView imageView, String path, int resId) {
        try {
            // The path is appended to a fixed API base address with no separator inserted. With a
            // null path the built string is never used, because the method returns right after.
            String url = "https://app.example/api" + path;
            if (path == null) {
                imageView.setImageDrawable(null);
                return;
            }
            
            VectorDrawableCompat placeHolderDrawable = VectorDrawableCompat.create(imageView.getResources(), resId, null);
            Glide.with(imageView.getContext())
                    .load(url)
                    .placeholder(placeHolderDrawable)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
    }
    
    /**
     * Same base address and null handling as loadImageWithPlaceholderUrl, but with no placeholder,
     * so the view keeps its current content until the image arrives.
     */
    public static void loadImageUrl(ImageView imageView, String path) {
        try {
            String url = "https://app.example/api" + path;
            if (path == null) {
                imageView.setImageDrawable(null);
                return;
            }
            
            Glide.with(imageView.getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
    }
    
    public static void loadImageCropped(ImageView imageView, String url) {
        try {
            if (url == null) {
                imageView.setImageDrawable(null);
                return;
            }
            Glide.with(imageView.getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
    }
    
    /**
     * No scaling call is made on the request. loadImageOrPlaceholder sends every non-blank URL
     * here.
     */
    public static void loadImageNoTransform(ImageView imageView, String url) {
        try {
            if (url == null) {
                imageView.setImageDrawable(null);
                return;
            }
            Glide.with(imageView.getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
    }
    
    /**
     * NONE skips the disk cache for this load, so the image is not written to or read from disk.
     */
    public static void loadImageNoCache(ImageView imageView, String url) {
        try {
            if (url == null) {
                imageView.setImageDrawable(null);
                return;
            }
            
            Glide.with(imageView.getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
    }
    
    public static void loadImageOrPlaceholder(ImageView imageView, String url) {
        try {
            // Blank URLs show the account badge, through the same version split as
            // loadImageResource, instead of clearing the view.
            if (StringUtils.isBlank(url)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Glide.with(imageView.getContext())
                            .load(accountBadge)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(imageView);
                } else {
                    Glide.with(imageView.getContext())
                            .load(Integer.valueOf(R.drawable.ic_account))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(imageView);
                }
            } else {
                loadImageNoTransform(imageView, url);
            }
        } catch (IllegalArgumentException e) {
        }
    }
    
    public static void loadUserAvatar(ImageView imageView, UserModel user) {
        try {
            if (user == null) {
                imageView.setImageDrawable(null);
            
            } else {
                // Member type 3 picks the vendor badge, 2 the local-guide badge and 1 the
                // tour-leader badge. Any other value, such as 0 or 4, keeps the traveler badge.
                ImageResource res = travelerBadge;
                if (user.getMemberType() == 3) {
                    res = vendorBadge;
                } else if (user.getMemberType() == 2) {
                    res = localGuideBadge;
                } else if(user.getMemberType() == 1) {
                    res = tourLeaderBadge;
                }
            
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Glide.with(imageView.getContext())
                            .load(res)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(imageView);
                } else {
                    Glide.with(imageView.getContext())
                            .load(Integer.valueOf(res.getResourceId()))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(imageView);
                }
            }
        } catch (IllegalArgumentException e) {
        }
    }
    
    public static void setSelectedState(View view, boolean state) {
        view.setSelected(state);
    }
    
}
