/*
 * Prepares an interstitial section for display by caching the media its single banner needs and
 * reporting whether the section is usable. prepareImages branches on the banner's concrete type:
 * promo banners gather every present image (video preview, main image, icons, card images) and
 * fetch cacheable video, image banners pick one portrait and one landscape image sized to the
 * screen, and HTML banners cache only their close icon. The collected images are loaded together
 * through ImageCacheLoader. findOptimalImage does the screen-fit selection for image banners.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;
import com.my.target.core.models.banners.InterstitialAdBanner;
import com.my.target.core.models.banners.InterstitialAdCard;
import com.my.target.core.models.banners.InterstitialHtmlBanner;
import com.my.target.core.models.banners.InterstitialImageBanner;
import com.my.target.core.models.banners.InterstitialPromoBanner;
import com.my.target.core.models.sections.InterstitialAdSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches images and video of an interstitial ad section's banner
 */
public final class InterstitialAdResultProcessor extends BaseSectionProcessor {

    private InterstitialAdResultProcessor() {

    }

    public static InterstitialAdResultProcessor newProcessor() {
        return new InterstitialAdResultProcessor();
    }

    /**
     * Returns the same section when it can be shown and null otherwise. A missing banner, or a
     * banner of a type not handled below, leaves needUpdate false and so yields null.
     */
    @Override
    public final Section prepareImages(Section section, AdConfig2 config, Context context) {
        InterstitialAdSection interstitialSection = (InterstitialAdSection) section;
        boolean needUpdate = false;
        final InterstitialAdBanner banner = interstitialSection.getBanner();
        if (banner != null) {
            if (banner instanceof InterstitialPromoBanner) {
                InterstitialPromoBanner promo = (InterstitialPromoBanner) banner;
                ArrayList<ImageData> imageDatas = new ArrayList<>();
                VideoBanner<VideoData> videoBanner = promo.getVideoBanner();
                if (videoBanner != null) {
                    ImageData previewImage = videoBanner.getPreview();
                    if (previewImage != null) {
                        imageDatas.add(previewImage);
                    }
                    // The video is fetched only when its data marks it cacheable. Whatever
                    // CacheManager returns is stored as the video's data as a String.
                    VideoData videoData = videoBanner.getMediaData();
                    if (videoData != null && videoData.isCacheable()) {
                        CacheManager manager = CacheManager.getInstance();
                        videoData.setData((String) manager.fetch(videoData.getUrl(), context));
                    }
                }
                ImageData bannerImage = promo.getImage();
                if (bannerImage != null) {
                    imageDatas.add(bannerImage);
                }
                ImageData iconImage = promo.getIcon();
                if (iconImage != null) {
                    imageDatas.add(iconImage);
                }
                ImageData closeIcon = promo.getCloseIcon();
                if (closeIcon != null) {
                    imageDatas.add(closeIcon);
                }
                ImageData playIcon = promo.getPlayIcon();
                if (playIcon != null) {
                    imageDatas.add(playIcon);
                }
                ImageData storeIcon = promo.getStoreIcon();
                if (storeIcon != null) {
                    imageDatas.add(storeIcon);
                }
                List<InterstitialAdCard> promoAdCards = promo.getInterstitialAdCards();
                if (!promoAdCards.isEmpty()) {
                    for(InterstitialAdCard slideBanner : promoAdCards) {
                        ImageData slideImage = slideBanner.getImage();
                        if(slideImage != null) {
                            imageDatas.add(slideImage);
                        }
                    }
                }
                // All collected promo images are loaded in a single batch, and only when at least
                // one is present.
                if (imageDatas.size() > 0) {
                    ImageCacheLoader.forImages(imageDatas).load(context);
                }
                // A promo section counts as usable no matter how many images or how much video
                // were actually cached.
                needUpdate = true;
            } else if (banner instanceof InterstitialImageBanner) {
                InterstitialImageBanner interstitialBanner = (InterstitialImageBanner) banner;
                ArrayList<ImageData> imageDatas = new ArrayList<>();
                ImageData portraitImage;
                ImageData landscapeImage;

                // The screen size is read only for image banners, because their portrait and
                // landscape choice depends on it.
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = (manager != null) ? manager.getDefaultDisplay() : null;
                Point activeSize = new Point();

                // When no WindowManager or Display is available, activeSize stays 0x0.
                // findOptimalImage then returns null for any non-empty list, so no image gets
                // selected.
                if (display != null) {
                    // On API 17 and later, getRealSize reports the full physical display including
                    // system decoration areas; getSize on older versions excludes them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        display.getRealSize(activeSize);
                    } else {
                        display.getSize(activeSize);
                    }
                }

                int screenWidth = activeSize.x;
                int screenHeight = activeSize.y;

                // For portrait, the screen's short side limits image width and the long side
                // limits height; the landscape call below swaps them. On a 1080x1920 screen this
                // gives 1080x1920 for portrait and 1920x1080 for landscape.
                portraitImage = findOptimalImage(interstitialBanner.getPortraitImages(), Math.min(screenWidth, screenHeight), Math.max(screenWidth, screenHeight));
                if(portraitImage!=null) {
                    imageDatas.add(portraitImage);
                    interstitialBanner.setOptimalPortraitImage(portraitImage);
                }
                landscapeImage = findOptimalImage(interstitialBanner.getLandscapeImages(), Math.max(screenWidth, screenHeight), Math.min(screenWidth, screenHeight));
                if(landscapeImage!=null) {
                    imageDatas.add(landscapeImage);
                    interstitialBanner.setOptimalLandscapeImage(landscapeImage);
                }

                // The close icon is cached only if at least one content image was chosen, so a
                // banner with nothing to show does not trigger a load for the icon alone.
                if(portraitImage!=null || landscapeImage!=null) {
                    ImageData closeIcon = interstitialBanner.getCloseIcon();
                    if (closeIcon != null) {
                        imageDatas.add(closeIcon);
                    }
                }
                if (imageDatas.size() > 0) {
                    ImageCacheLoader.forImages(imageDatas).load(context);
                    // The section is marked usable only when a chosen image has a bitmap after the
                    // load. A failed load therefore produces null.
                    if ((portraitImage != null && portraitImage.getBitmap() != null)
                            || (landscapeImage != null && landscapeImage.getBitmap() != null)) {
                        needUpdate = true;
                    }
                }
            } else if (banner instanceof InterstitialHtmlBanner) {
                InterstitialHtmlBanner htmlBanner = (InterstitialHtmlBanner) banner;
                if (htmlBanner.getCloseIcon() != null) {
                    ImageCacheLoader.forImage(htmlBanner.getCloseIcon()).load(context);
                }
                needUpdate = true;
            }
        }

        return needUpdate ? section : null;
    }

    /**
     * Returns the image that covers the most area once scaled down (never up) to fit a box whose
     * width is limited by the first size argument and whose height by the second. Images are
     * scanned in list order, and the scan stops at the first one that does not strictly increase
     * the area. For a 1080x1920 box: 720x1280 scores 921600; 1440x2560 is capped to 1080x1920 and
     * scores 2073600; 2160x3840 also caps to 2073600, which is no improvement, so the scan stops
     * and 1440x2560 is kept.
     */
    private static ImageData findOptimalImage(List<ImageData> images, int parentHeight, int parentWidth) {
        if (images.size() == 0) {
            return null;
        }
        float size = 0;
        ImageData optimumImage = null;
        // The empty-list check runs first, so an empty list returns null without logging even on a
        // zero-sized display.
        if(parentHeight==0 || parentWidth==0) {
            Logger.log("[InterstitialAdResultProcessor] display size is zero");
            return null;
        }
        final float displayAspectRatio = (float) parentHeight / (float) parentWidth;
        for (ImageData image : images) {
            // pick the image filling the largest area of the display, stopping at the first one that doesn't improve it
            if (image.getWidth() > 0 && image.getHeight() > 0) {
                float width;
                float height;
                float imageAspectRatio = (float) image.getWidth() / image.getHeight();
                // An image proportionally wider than the box is limited by width and its height
                // follows from its aspect ratio. Otherwise it is limited by height and its width
                // follows.
                if (displayAspectRatio < imageAspectRatio) {
                    width = image.getWidth();
                    if (width > parentHeight) {
                        width = parentHeight;
                    }
                    height = width / imageAspectRatio;
                } else {
                    height = image.getHeight();
                    if (height > parentWidth) {
                        height = parentWidth;
                    }
                    width = imageAspectRatio * height;
                }
                float result = height * width;
                if (result > size) {
                    size = result;
                    optimumImage = image;
                } else {
                    break;
                }
            }
        }
        return optimumImage;
    }
}
