/*
 * Builds and caches the set of drawables one icon needs: main, thumb, badge, pressed, focused,
 * selected, status, trail, action, call, mute, delete, extra, overlay and rear variants. Each
 * comes either from a picture file in AppSettings2.iconsFolder or from an app resource. The
 * constructor only records flags, variant resource ids and the file path. reloadIcons builds every
 * flagged drawable at once, while each getter builds only its own drawable on first use and caches
 * it in the matching field. File-based variants mostly wrap mainBitmap (filled by loadMainIcon) or
 * statusBitmap (filled by loadStatusIcon), and decode the file again through loadScaledDrawable
 * only when a variant id asks for another size. Colours come from the shared settings object:
 * resource icons are tinted either in new pixels by createTintedIcon or through a colour filter by
 * tintDrawable, and file icons only when settings.tintCustomIcons[iconType] is set.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;

import app.settings.AppSettings2;
import app.settings.ContactUtils;

import png.PngDrawable;
import pngcheck.PngChecker;
import drawable.TrackedDrawable;
import gif.GifChecker;
import gif.GifDrawable;
import ninepatch.NinePatchFactory;
import app.settings.ErrorLogger;
import webpcheck.WebpChecker;

import java.io.FileInputStream;
import java.io.IOException;

import ru.lanlaren.acontactnext.myApplication;

/**
 * Holds one icon's configuration and its drawables. The fields are public and the getters fill
 * them on first use, so code that reads a field directly sees null until a getter or reloadIcons
 * has run. Every build step reads resources from myApplication.appContext and scales by
 * myApplication.density, so both must be ready before any drawable is built.
 */
public class IconDrawables {
    /**
     * State set that getMainIcon applies to a StateListDrawable main icon: enabled, and explicitly
     * not active and not focused (a negated attribute id means that state must be absent). The
     * list then resolves to whichever of its items matches that combination.
     */
    public static final int[] ENABLED_STATES = {android.R.attr.state_enabled, -android.R.attr.state_active,
            -android.R.attr.state_focused};
    public Drawable actionIcon;
    public AppSettings2 settings;
    /**
     * Base resource id, used whenever fromFile is false and as the fallback whenever no file
     * bitmap can be obtained.
     */
    public int resourceId;
    /**
     * Full picture path, iconsFolder + "/" + iconName + extension. The constructor, reloadIcons
     * and loadMainIcon set it only when ContactUtils.hasPicture(iconName) holds; otherwise it
     * keeps its previous value.
     */
    public String iconPath;
    public String iconName;
    /**
     * True while the drawables come from iconPath. loadMainIcon resets it to false when the file
     * yields no drawable, which sends later getters down their resource branches.
     */
    public boolean fromFile;
    public boolean hasExtraIcon;
    public Drawable extraIcon;
    public Drawable mainIcon;
    /**
     * Bitmap of mainIcon when that is a BitmapDrawable. Most file-based getters wrap it instead of
     * decoding the file again, and they treat null or recycled as "load the main icon first".
     */
    public Bitmap mainBitmap;
    public Drawable thumbIcon;
    public Drawable badgeIcon;
    public Drawable pressedIcon;
    public Drawable statusIcon;
    /**
     * Bitmap behind statusIcon for file icons; reloadIcons and getRearIcon reuse it for the rear
     * icon.
     */
    public Bitmap statusBitmap;
    /**
     * Index into settings.tintCustomIcons. The values 6 and 7 also select special loading sizes,
     * and 7 loads through loadImageDrawable with an extension from
     * ContactUtils.getPictureExtension.
     */
    public int iconType;
    public Drawable overlayIcon;

    public Drawable deleteIcon;
    public Drawable callIcon;
    public Drawable muteIcon;
    public Drawable rearIcon;
    /**
     * Optional alternative resource ids, where -1 means none. The constructor fills them from its
     * variants array in this order: selected, alternate (rear icon), focus (sizing of the status,
     * action and call icons), extra. For file icons, a set variant forces a fresh decode of
     * iconPath at its own size instead of reuse of mainBitmap.
     */
    public int selectedVariant = -1;
    public int alternateVariant = -1;
    public int focusVariant = -1;
    public int extraVariant = -1;
    public int iconSize;
    public Drawable focusedIcon;
    public Drawable selectedIcon;
    public Drawable trailIcon;
    /**
     * Feature flags for the optional drawables: a getter builds its drawable only when its flag is
     * set, and reloadIcons skips unflagged ones. hasPressedState covers the pressed, focused and
     * selected icons alike.
     */
    public boolean hasPressedState;
    public boolean hasStatusIcon;
    public boolean hasActionIcon;
    public boolean hasCallIcon;
    public boolean hasMuteIcon;
    public boolean hasOverlayIcon;
    public boolean hasBadgeOverlay;
    public boolean hasThumbIcon;
    public boolean hasBadgeIcon;
    /**
     * When true, status-sized decodes use settings.largeIconSize with no padding instead of 32 or
     * 24 dp.
     */
    public boolean largeSize;
    public boolean hasDeleteIcon;
    public boolean hasTrailIcon;
    // Icons the dialog-icon or button-text colour re-tints (target drawable), unless they need a binding that is off
    public boolean tintWithIconColor, tintWithTextColor, requiresBound;
    public int boundIndex;
    public Drawable iconTarget, textTarget;

    /**
     * Returns the cached extra icon, building it on the first call when hasExtraIcon is set;
     * otherwise it returns null. Resource icons use extraVariant when it is set, else resourceId.
     * File icons with extraVariant decode the file again at 18 dp without padding. Without it they
     * wrap mainBitmap, loading the main icon first if needed and falling back to the resource when
     * no bitmap results.
     */
    public Drawable getExtraIcon() {
        if (this.extraIcon == null && this.hasExtraIcon) {
            Drawable drawable;
            if (!this.fromFile) {
                int resourceId;
                {
                    int variant = this.extraVariant;
                    resourceId = ((variant == -1) ? this.resourceId : variant);
                }
                // Colour -1 is 0xFFFFFFFF, so every channel factor in createTintedIcon is 1.0 and
                // the pixels keep their own colours; the result is an untinted ARGB_8888 copy.
                drawable = this.createTintedIcon(resourceId, -1);
            } else if (this.extraVariant != -1) {
                drawable = this.loadScaledDrawable(this.iconPath, true, 18.0f, 0.0f);
            } else if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                // loadMainIcon may find the file unusable and switch fromFile to false, or may
                // produce a non-bitmap main icon. The second check catches both cases, and the
                // resource branch below covers them.
                this.loadMainIcon();
                if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                    int resourceId;
                    {
                        int id = this.resourceId;
                        resourceId = id;
                    }
                    drawable = this.createTintedIcon(resourceId, -1);
                } else {
                    drawable = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                }
            } else {
                drawable = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
            }
            // No colour filter is applied to a file-based extra icon, whatever tintCustomIcons
            // holds.
            this.extraIcon = drawable;
        }
        return this.extraIcon;
    }

    /**
     * Lazily builds the focused-state icon, which exists only with hasPressedState. Resource icons
     * get focusedIconColor in their pixels. File icons wrap mainBitmap in their own BitmapDrawable
     * and take a colour filter only when custom-icon tinting is on for iconType.
     */
    public Drawable getFocusedIcon() {
        if (this.focusedIcon == null && this.hasPressedState) {
            if (!this.fromFile) {
                Drawable tintedIcon = this.createTintedIcon(this.resourceId, this.settings.focusedIconColor);
                this.focusedIcon = tintedIcon;
            } else if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                this.loadMainIcon();
                if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                    Drawable tintedIcon = this.createTintedIcon(this.resourceId, this.settings.focusedIconColor);
                    this.focusedIcon = tintedIcon;
                } else {
                    // A separate BitmapDrawable for each state keeps this icon's colour filter
                    // apart from the other drawables built on mainBitmap.
                    this.focusedIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                    if (this.settings.tintCustomIcons[this.iconType])
                        this.tintDrawable((BitmapDrawable) this.focusedIcon, this.settings.focusedIconColor);
                }
            } else {
                this.focusedIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                if (this.settings.tintCustomIcons[this.iconType])
                    this.tintDrawable((BitmapDrawable) this.focusedIcon, this.settings.focusedIconColor);
            }
        }
        return this.focusedIcon;

    }

    /**
     * Removes whatever colour filter tintDrawable set on the drawable; a null drawable is ignored.
     * Colour that createTintedIcon wrote into a bitmap's pixels stays.
     */
    public void clearColorFilter(Drawable drawable) {
        if (drawable == null) return;
        drawable.setColorFilter(null);
    }

    /**
     * Rebuilds every flagged drawable in one pass, first from the picture file when one exists,
     * otherwise from the resource. In the file branch the variants are created first and then
     * tinted together at the end. In the resource branch each variant is tinted as it is made.
     */
    public void reloadIcons() {
        Drawable drawable;
        // Clearing both bitmaps first means a failed load below leaves them null, and the lazy
        // getters then treat them as missing.
        this.mainBitmap = null;
        this.statusBitmap = null;
        if (ContactUtils.hasPicture(this.iconName)) {
            // Type 7 takes its extension from ContactUtils.getPictureExtension so that
            // loadImageDrawable can choose a decoder; all other types read a .png file.
            String extension = (this.iconType == 7) ? ContactUtils.getPictureExtension(this.iconName) : ".png";
            this.iconPath = AppSettings2.iconsFolder + "/" + this.iconName + extension;
            this.fromFile = true;
            // Main icon sizes: type 6 is decoded at 150 dp without padding, type 7 at 56 dp
            // through loadImageDrawable, and every other type at 32 dp plus 4 dp padding on each
            // side.
            if (this.iconType == 6) {
                drawable = this.loadScaledDrawable(this.iconPath, true, 150.0f, 0.0f);
            } else if (this.iconType == 7) {
                drawable = this.loadImageDrawable(this.iconPath, extension, 56.0f);
            } else {
                drawable = this.loadScaledDrawable(this.iconPath, true, 32.0f, 4.0f);
            }
            this.mainIcon = drawable;
            // On failure this returns early. Every variant field keeps what it held before and
            // fromFile stays true; unlike loadMainIcon, this branch does not switch to the
            // resource.
            if (this.mainIcon == null) {
                return;
            }

            // isBitmap is false when the main icon is not a BitmapDrawable, as with some results
            // of loadImageDrawable. Variants that would wrap mainBitmap are then left as they
            // were, and only those built by a fresh decode are set.
            boolean isBitmap = false;
            if (this.mainIcon instanceof BitmapDrawable) {
                this.mainBitmap = ((BitmapDrawable) this.mainIcon).getBitmap();
                if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                    return;
                }
                isBitmap = true;
            }
            if (this.hasThumbIcon) {
                if (isBitmap) {
                    this.thumbIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                }
            }

            if (this.hasBadgeIcon) {
                if (isBitmap) {
                    this.badgeIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                }
            }

            if (this.hasPressedState) {
                if (isBitmap) {
                    this.pressedIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                    this.focusedIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                    // With a selectedVariant, the selected icon is decoded again at 27 dp with 4
                    // dp padding instead of wrapping mainBitmap.
                    this.selectedIcon = (this.selectedVariant == -1) ? new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap) : this.loadScaledDrawable(this.iconPath, true, 27.0f, 4.0f);
                }
            }

            // Without focusVariant, the status icon is decoded with its longest side at 32 dp plus
            // 4 dp padding. With focusVariant, the height is pinned at 24 dp plus 2 dp padding.
            // largeSize replaces either size with settings.largeIconSize and drops the padding.
            if (this.hasStatusIcon) {
                Drawable dra;
                if (this.focusVariant == -1) {
                    dra = this.loadScaledDrawable(this.iconPath, false, this.largeSize ? this.settings.largeIconSize : 32.0f, this.largeSize ? 0.0f : 4.0f);
                } else {
                    dra = this.loadScaledDrawable(this.iconPath, true, this.largeSize ? this.settings.largeIconSize : 24.0f, this.largeSize ? 0.0f : 2.0f);
                }
                this.statusIcon = dra;
                // loadScaledDrawable only returns BitmapDrawable instances, so the cast holds
                // whenever a drawable came back. Its bitmap is kept for the rear icon below.
                this.statusBitmap = ((BitmapDrawable) this.statusIcon).getBitmap();
            }
            if (this.hasTrailIcon) {
                // The trail icon has its longest side set to settings.trailIconSize, without
                // padding.
                Drawable dra = this.loadScaledDrawable(this.iconPath, false, this.settings.trailIconSize, 0.0f);
                this.trailIcon = dra;
            }

            if (this.hasActionIcon) {
                // Action and call icons reuse mainBitmap only when focusVariant is unset and the
                // main icon is a bitmap; otherwise they are decoded at 24 dp with 2 dp padding.
                this.actionIcon = (this.focusVariant == -1 && isBitmap) ? new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap) : this.loadScaledDrawable(this.iconPath, true, 24.0f, 2.0f);
            }

            if (this.hasCallIcon) {
                this.callIcon = (this.focusVariant == -1 && isBitmap) ? new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap) : this.loadScaledDrawable(this.iconPath, true, 24.0f, 2.0f);
            }
            if (this.hasMuteIcon) {
                if (isBitmap) {
                    this.muteIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                }
            }
            if (this.hasDeleteIcon) {
                if (isBitmap) {
                    this.deleteIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                }
            }
            if (this.hasExtraIcon) {
                // The extra icon is decoded at 18 dp without padding when extraVariant is set or
                // the main icon is not a bitmap.
                this.extraIcon = (this.extraVariant == -1 && isBitmap) ? new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap) : this.loadScaledDrawable(this.iconPath, true, 18.0f, 0.0f);
            }


            if (this.hasOverlayIcon) {
                if (isBitmap) {
                    this.overlayIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                }
            }

            if (this.hasBadgeOverlay) {
                // Rear icon choice: with an alternateVariant, always a fresh 36 dp decode with 8
                // dp padding. Without one, the status bitmap built above when it is usable, else
                // the same 36 dp decode.
                this.rearIcon = (this.alternateVariant == -1) ? ((this.statusBitmap == null || this.statusBitmap.isRecycled()) ? this.loadScaledDrawable(this.iconPath, true, 36.0f, 8.0f) : new BitmapDrawable(myApplication.appContext.getResources(), this.statusBitmap)) : this.loadScaledDrawable(this.iconPath, true, 36.0f, 8.0f);
            }

            // Tinting runs after all variants exist, and only when custom-icon tinting is on for
            // iconType; the extra and rear icons are not tinted here. The trail icon shares
            // statusIconColor. The delete icon gets white, a factor of 1.0 per channel, so its
            // colours stay as they are.
            if (this.settings.tintCustomIcons[this.iconType]) {
                this.tintDrawable(this.mainIcon, this.settings.mainIconColor);
                if (this.hasThumbIcon) {
                    this.tintDrawable(this.thumbIcon, this.settings.thumbIconColor);
                }
                if (this.hasBadgeIcon) {
                    this.tintDrawable(this.badgeIcon, this.settings.badgeIconColor);
                }
                if (this.hasPressedState) {
                    this.tintDrawable(this.pressedIcon, this.settings.pressedIconColor);
                    this.tintDrawable(this.focusedIcon, this.settings.focusedIconColor);
                    this.tintDrawable(this.selectedIcon, this.settings.selectedIconColor);
                }

                if (this.hasStatusIcon)
                    this.tintDrawable(this.statusIcon, this.settings.statusIconColor);

                if (this.hasTrailIcon)
                    this.tintDrawable(this.trailIcon, this.settings.statusIconColor);

                if (this.hasActionIcon)
                    this.tintDrawable(this.actionIcon, this.settings.actionIconColor);

                if (this.hasCallIcon)
                    this.tintDrawable(this.callIcon, this.settings.callIconColor);

                if (this.hasDeleteIcon)
                    this.tintDrawable(this.deleteIcon, Color.WHITE);

                if (this.hasMuteIcon)
                    this.tintDrawable(this.muteIcon, this.settings.muteIconColor);

                if (this.hasOverlayIcon)
                    this.tintDrawable(this.overlayIcon, this.settings.overlayIconColor);
            }
        } else {
            // Resource branch: type 6 loads the resource untinted. Type 7 calls mutate(), which
            // gives this instance its own state so later changes to it are not shared with other
            // drawables from the same resource. Every other type gets a bitmap with mainIconColor
            // in its pixels.
            this.fromFile = false;
            this.mainIcon = (this.iconType == 6) ? this.loadResourceDrawable(this.resourceId) : ((this.iconType == 7) ? this.loadResourceDrawable(this.resourceId).mutate() : this.createTintedIcon(this.resourceId, this.settings.mainIconColor));
            if (this.iconType == 7) {
                // Bounds are 56 dp in pixels, rounded: at density 3.0, 56 * 3 + 0.5 = 168.5,
                // truncated to 168.
                final int size = (int) (56 * settings.density + 0.5f);
                ((Drawable) this.mainIcon).setBounds(0, 0, size, size);
            }
            if (this.hasThumbIcon) {
                this.thumbIcon = this.createTintedIcon(this.resourceId, this.settings.thumbIconColor);
            }
            if (this.hasBadgeIcon) {
                this.badgeIcon = this.createTintedIcon(this.resourceId, this.settings.badgeIconColor);
            }
            if (this.hasPressedState) {
                // Pressed and status icons get a colour filter over the untinted resource bitmap
                // rather than colour in their pixels, so tintPressedIcon and tintStatusIcon can
                // later replace that colour. The cast relies on loadResourceDrawable returning a
                // BitmapDrawable, which holds for bitmap and vector resources.
                this.pressedIcon = new BitmapDrawable(myApplication.appContext.getResources(), ((BitmapDrawable) this.loadResourceDrawable(this.resourceId)).getBitmap());
                this.tintDrawable(this.pressedIcon, this.settings.pressedIconColor);
                this.focusedIcon = this.createTintedIcon(this.resourceId, this.settings.focusedIconColor);
                this.selectedIcon = this.createTintedIcon((this.selectedVariant == -1) ? this.resourceId : this.selectedVariant, this.settings.selectedIconColor);
            }
            if (this.hasStatusIcon) {
                this.statusIcon = new BitmapDrawable(myApplication.appContext.getResources(), ((BitmapDrawable) this.loadResourceDrawable(this.resourceId)).getBitmap());
                this.tintDrawable(this.statusIcon, this.settings.statusIconColor);
            }
            if (this.hasTrailIcon) {
                Drawable dra = new BitmapDrawable(myApplication.appContext.getResources(), ((BitmapDrawable) this.loadResourceDrawable(this.resourceId)).getBitmap());
                // settings.scaleDrawable resizes the drawable to trailIconSize before the filter
                // is set.
                dra = this.settings.scaleDrawable(dra, false, settings.trailIconSize, 0.0f);
                this.tintDrawable(dra, this.settings.statusIconColor);
                this.trailIcon = dra;
            }
            if (this.hasActionIcon) {
                this.actionIcon = this.createTintedIcon(this.resourceId, this.settings.actionIconColor);
            }
            if (this.hasCallIcon) {
                this.callIcon = this.createTintedIcon(this.resourceId, this.settings.callIconColor);
            }
            if (this.hasMuteIcon) {
                this.muteIcon = this.createTintedIcon(this.resourceId, this.settings.muteIconColor);
            }
            if (this.hasDeleteIcon) {
                this.deleteIcon = this.createTintedIcon(this.resourceId, Color.WHITE);
            }
            if (this.hasExtraIcon) {
                int resourceId;
                {
                    int variant = this.extraVariant;
                    resourceId = ((variant == -1) ? this.resourceId : variant);
                }
                // White has a factor of 1.0 per channel, so the extra resource icon keeps its
                // original colours.
                this.extraIcon = this.createTintedIcon(resourceId, Color.WHITE);
            }
            if (this.hasOverlayIcon) {
                this.overlayIcon = this.createTintedIcon(this.resourceId, this.settings.overlayIconColor);
            }
            if (this.hasBadgeOverlay) {
                // The rear icon is an untinted bitmap of alternateVariant when that is set, else
                // of resourceId.
                this.rearIcon = (this.alternateVariant == -1) ? new BitmapDrawable(myApplication.appContext.getResources(), ((BitmapDrawable) this.loadResourceDrawable(this.resourceId)).getBitmap()) : new BitmapDrawable(myApplication.appContext.getResources(), ((BitmapDrawable) this.loadResourceDrawable(this.alternateVariant)).getBitmap());
            }
        }
    }

    /**
     * The shorter constructors pass null for the missing arrays and false for largeSize. A null
     * array leaves every flag it would set false and every variant -1.
     */
    public IconDrawables(AppSettings2 appSettings2, int iconType, int itemSize, int resourceId, String iconName, boolean[] iconFlags) {
        this(appSettings2, iconType, itemSize, resourceId, iconName, iconFlags, null, false, null);
    }

    public IconDrawables(AppSettings2 appSettings2, int iconType, int itemSize, int resourceId, String iconName, boolean[] iconFlags, int[] variants) {
        this(appSettings2, iconType, itemSize, resourceId, iconName, iconFlags, variants, false, null);
    }

    public IconDrawables(AppSettings2 appSettings2, int iconType, int itemSize, int resourceId, String iconName, boolean[] iconFlags, int[] variants, boolean largeSize) {
        this(appSettings2, iconType, itemSize, resourceId, iconName, iconFlags, variants, largeSize, null);
    }

    /**
     * Records configuration only; no drawable is loaded until reloadIcons or a getter runs. An
     * array shorter than expected leaves its remaining entries at false or -1. argFlags holds
     * delete, trail and extra. variants holds the selected, alternate, focus and extra ids.
     * iconFlags holds pressed, status, action, call, mute, overlay, badge-overlay, thumb and
     * badge.
     */
    public IconDrawables(AppSettings2 appSettings2, int iconType, int itemSize, int resourceId, String iconName, boolean[] iconFlags, int[] variants, boolean largeSize, boolean[] argFlags) {
        this.largeSize = largeSize;
        this.settings = appSettings2;
        this.hasExtraIcon = false;
        this.hasDeleteIcon = false;
        this.hasTrailIcon = false;
        if (argFlags != null) {
            this.hasDeleteIcon = (argFlags.length > 0) ? argFlags[0] : false;
            this.hasTrailIcon = (argFlags.length > 1) ? argFlags[1] : false;
            this.hasExtraIcon = (argFlags.length > 2) ? argFlags[2] : false;
        }
        this.resourceId = resourceId;
        this.iconType = iconType;
        if (variants != null) {
            this.selectedVariant = (variants.length > 0) ? variants[0] : -1;
            this.alternateVariant = (variants.length > 1) ? variants[1] : -1;
            this.focusVariant = (variants.length > 2) ? variants[2] : -1;
            this.extraVariant = (variants.length > 3) ? variants[3] : -1;
            // A set extraVariant turns the extra icon on even when argFlags left it off.
            if (this.extraVariant != -1) {
                this.hasExtraIcon = true;
            }
        } else {
            this.selectedVariant = -1;
            this.alternateVariant = -1;
            this.focusVariant = -1;
            this.extraVariant = -1;
        }
        this.iconName = iconName;
        this.iconSize = itemSize;
        if (iconFlags != null) {
            this.hasPressedState = (iconFlags.length > 0) ? iconFlags[0] : false;
            this.hasStatusIcon = (iconFlags.length > 1) ? iconFlags[1] : false;
            this.hasActionIcon = (iconFlags.length > 2) ? iconFlags[2] : false;
            this.hasCallIcon = (iconFlags.length > 3) ? iconFlags[3] : false;
            this.hasMuteIcon = (iconFlags.length > 4) ? iconFlags[4] : false;
            this.hasOverlayIcon = (iconFlags.length > 5) ? iconFlags[5] : false;
            this.hasBadgeOverlay = (iconFlags.length > 6) ? iconFlags[6] : false;
            this.hasThumbIcon = (iconFlags.length > 7) ? iconFlags[7] : false;
            this.hasBadgeIcon = (iconFlags.length > 8) ? iconFlags[8] : false;
        } else {
            this.hasPressedState = false;
            this.hasStatusIcon = false;
            this.hasActionIcon = false;
            this.hasCallIcon = false;
            this.hasMuteIcon = false;
            this.hasOverlayIcon = false;
            this.hasBadgeOverlay = false;
            this.hasThumbIcon = false;
            this.hasBadgeIcon = false;
        }
        // Pressed and status states are coupled: setting either one enables both, and either also
        // enables the mute icon. For example, iconFlags {false, true} ends with hasPressedState,
        // hasStatusIcon and hasMuteIcon all true.
        if (this.hasPressedState) {
            this.hasMuteIcon = true;
            this.hasStatusIcon = true;
        } else if (this.hasStatusIcon) {
            this.hasPressedState = true;
            this.hasMuteIcon = true;
        }
        // The path is built the same way reloadIcons and loadMainIcon build it, so getters that
        // decode the file before any reload already have iconPath.
        if (ContactUtils.hasPicture(iconName)) {
            this.iconPath = AppSettings2.iconsFolder + "/" + this.iconName + ((iconType == 7) ? ContactUtils.getPictureExtension(this.iconName) : ".png");
            this.fromFile = true;
        } else {
            this.fromFile = false;
        }
    }

    /**
     * Returns a new bitmap with the colour written into its pixels. A bitmap resource is copied to
     * a mutable ARGB_8888 bitmap, cleared, and redrawn through a matrix that multiplies red, green
     * and blue by the colour's channels and keeps alpha; the colour's own alpha is ignored. For
     * 0xFF8040, white pixels become (255, 128, 64), black stays black and transparent areas stay
     * transparent.
     */
    public BitmapDrawable createTintedIcon(int resourceId, int color) {
        Bitmap bitmap = BitmapFactory.decodeResource(myApplication.appContext.getResources(), resourceId);
        // decodeResource gives null for resources it cannot decode as a bitmap, such as vector
        // drawables. Those are rendered at their intrinsic size instead, with the same tint
        // applied as a colour filter while drawing.
        if (bitmap == null) {
            Context context = myApplication.appContext;
            Drawable myDrawable = context.getDrawable(resourceId);
            bitmap = Bitmap.createBitmap(myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            myDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            this.tintDrawable(myDrawable, color);
            myDrawable.draw(canvas);
        } else {
            final Bitmap source = bitmap;
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Erasing the copy before drawing leaves only the filtered source in the result, not
            // the unfiltered pixels underneath.
            bitmap.eraseColor(Color.TRANSPARENT);
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();
            final float r = Color.red(color) / 255f;
            final float g = Color.green(color) / 255f;
            final float b = Color.blue(color) / 255f;
            final ColorMatrix matrix = new ColorMatrix(new float[]{
                    r, 0.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, g, 0.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, b, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f, 0.0f
            });

            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            canvas.drawBitmap(source, 0.0f, 0.0f, paint);
        }

        return new BitmapDrawable(myApplication.appContext.getResources(), bitmap);
    }

    /**
     * Loads mainIcon, plus mainBitmap when the main icon is a bitmap. File icons use the same
     * per-type sizes as reloadIcons. If the file yields no drawable, fromFile is reset and the
     * resource is used instead, so getters that call this and still find no mainBitmap fall back
     * to resource drawables.
     */
    public final void loadMainIcon() {
        this.mainBitmap = null;
        if (ContactUtils.hasPicture(this.iconName)) {
            String extension = (this.iconType == 7) ? ContactUtils.getPictureExtension(this.iconName) : ".png";
            this.iconPath = AppSettings2.iconsFolder + "/" + this.iconName + extension;
            this.fromFile = true;
            this.mainIcon = (this.iconType == 6) ? this.loadScaledDrawable(this.iconPath, true, 150.0f, 0.0f) : ((this.iconType == 7) ? this.loadImageDrawable(this.iconPath, extension, 56.0f) : this.loadScaledDrawable(this.iconPath, true, 32.0f, 4.0f));
            // This fallback repeats the resource branch of reloadIcons, including the type 7
            // bounds.
            if (this.mainIcon == null) {
                this.fromFile = false;
                this.mainIcon = (this.iconType == 6) ? this.loadResourceDrawable(this.resourceId) : ((this.iconType == 7) ? this.loadResourceDrawable(this.resourceId).mutate() : this.createTintedIcon(this.resourceId, this.settings.mainIconColor));
                if (this.iconType == 7) {
                    final int size = (int) (56 * settings.density + 0.5f);
                    ((Drawable) this.mainIcon).setBounds(0, 0, size, size);
                }
            } else {
                if (this.mainIcon instanceof BitmapDrawable) {
                    this.mainBitmap = ((BitmapDrawable) this.mainIcon).getBitmap();
                    // Returns before tinting when the bitmap is unusable; callers detect this
                    // through mainBitmap.
                    if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                        return;
                    }
                }
                // Non-bitmap main icons from loadImageDrawable are tinted too, through a colour
                // filter.
                if (this.settings.tintCustomIcons[this.iconType]) {
                    this.tintDrawable(this.mainIcon, this.settings.mainIconColor);
                }
            }
        } else {
            this.fromFile = false;
            this.mainIcon = (this.iconType == 6) ? this.loadResourceDrawable(this.resourceId) : ((this.iconType == 7) ? this.loadResourceDrawable(this.resourceId).mutate() : this.createTintedIcon(this.resourceId, this.settings.mainIconColor));
            if (this.iconType == 7) {
                final int size = (int) (56 * settings.density + 0.5f);
                ((Drawable) this.mainIcon).setBounds(0, 0, size, size);
            }
        }
    }

    /**
     * Lazily builds the rear icon when hasBadgeOverlay is set. Resource icons get an untinted
     * bitmap of alternateVariant or resourceId. File icons with alternateVariant are decoded at 36
     * dp with 8 dp padding. Otherwise the status bitmap is reused, loading it first; if that still
     * fails, the file is decoded with the status icon's size and padding.
     */
    public Drawable getRearIcon() {
        if (this.rearIcon == null && this.hasBadgeOverlay) {
            Drawable drawable;
            if (!this.fromFile) {
                drawable = (this.alternateVariant == -1) ? new BitmapDrawable(myApplication.appContext.getResources(), ((BitmapDrawable) this.loadResourceDrawable(this.resourceId)).getBitmap()) : new BitmapDrawable(myApplication.appContext.getResources(), ((BitmapDrawable) this.loadResourceDrawable(this.alternateVariant)).getBitmap());
            } else if (this.alternateVariant != -1) {
                drawable = this.loadScaledDrawable(this.iconPath, true, 36.0f, 8.0f);
            } else if (this.statusBitmap == null || this.statusBitmap.isRecycled()) {
                // loadStatusIcon builds nothing when hasStatusIcon is false, so in that case the
                // direct decode below always runs.
                this.loadStatusIcon();
                if (this.statusBitmap == null || this.statusBitmap.isRecycled()) {
                    drawable = (this.focusVariant == -1) ? this.loadScaledDrawable(this.iconPath, false, this.largeSize ? this.settings.largeIconSize : 32.0f, this.largeSize ? 0.0f : 4.0f) : this.loadScaledDrawable(this.iconPath, true, this.largeSize ? this.settings.largeIconSize : 24.0f, this.largeSize ? 0.0f : 2.0f);
                } else {
                    drawable = new BitmapDrawable(myApplication.appContext.getResources(), this.statusBitmap);
                }
            } else {
                drawable = new BitmapDrawable(myApplication.appContext.getResources(), this.statusBitmap);
            }
            this.rearIcon = drawable;
        }
        return this.rearIcon;
    }

    /**
     * Picks a decoder by extension. .9.png goes through NinePatchFactory with square bounds of
     * dpSize dp. .gif gives a GifDrawable when GifChecker.canDraw agrees, and .webp a
     * TrackedDrawable when WebpChecker.canDraw agrees. .png gives a PngDrawable only when
     * PngChecker.isApng holds. Any other extension, a refused check, a null nine-patch or an
     * exception falls back to a static bitmap from ContactUtils.loadScaledBitmap. A null extension
     * returns null without trying anything.
     */
    public final Drawable loadImageDrawable(final String path, final String extension, final float dpSize) {
        Drawable drawable = null;
        if (extension != null) {
            boolean returnValue;
            if (".9.png".equals(extension)) {
                FileInputStream inputStream = null;

                try {
                    returnValue = true;

                    inputStream = new FileInputStream(path);
                    drawable = NinePatchFactory.create(myApplication.appContext, inputStream, null);
                    if (drawable != null) {
                        // Same rounding as the main icon bounds: 56 dp at density 2.0 gives 112.5,
                        // truncated to 112 px.
                        int size = (int) (dpSize * settings.density + 0.5f);
                        drawable.setBounds(0, 0, size, size);
                    } else {
                        returnValue = false;
                    }
                } catch (Exception e) {
                    returnValue = false;
                } finally {
                    // The stream is closed whether or not decoding succeeded; a failure to close
                    // is ignored and does not change the result.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else if (".gif".equals(extension)) {
                try {
                    GifChecker gifChecker = new GifChecker(path);
                    boolean canDrawGif = gifChecker.canDraw();

                    if (canDrawGif) {
                        returnValue = true;
                        drawable = new GifDrawable(myApplication.animatedTasks, path, false, myApplication.density);
                    } else {
                        returnValue = false;
                    }
                } catch (Exception e) {
                    returnValue = false;
                }
            } else if (".webp".equals(extension)) {
                try {
                    boolean canDrawWebP = WebpChecker.canDraw(path);
                    if (canDrawWebP) {
                        returnValue = true;
                        drawable = TrackedDrawable.create(myApplication.animatedDrawables, path, false, myApplication.density);
                    } else {
                        returnValue = false;
                    }
                } catch (Exception e) {
                    returnValue = false;
                }
            } else if (".png".equals(extension)) {
                try {
                    boolean isAPng = PngChecker.isApng(path);

                    if (isAPng) {
                        returnValue = true;
                        drawable = PngDrawable.create(myApplication.animatedDrawables, path, false, myApplication.density);
                    } else {
                        returnValue = false;
                    }
                } catch (Exception e) {
                    returnValue = false;
                }
            } else {
                returnValue = false;
            }

            // Reached for plain PNG files, unknown extensions and every special decode that failed
            // or was refused.
            if (!returnValue) {
                final Bitmap bitmap = ContactUtils.loadScaledBitmap(myApplication.appContext, path);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(myApplication.appContext.getResources(), bitmap);
                }
            }
        }
        return drawable;
    }

    /**
     * Loads a resource drawable. Vector drawables are rasterised into an ARGB_8888 bitmap at their
     * intrinsic size, so callers can treat the result as a BitmapDrawable and take its bitmap.
     * Other drawable types are returned unchanged, so those casts rely on the resource being a
     * bitmap or a vector.
     */
    public Drawable loadResourceDrawable(int resourceId) {
        Context context = myApplication.appContext;
        Drawable drawable = context.getDrawable(resourceId);
        if (drawable instanceof VectorDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            drawable = new BitmapDrawable(myApplication.appContext.getResources(), bitmap);
        }
        return drawable;
    }

    /**
     * Lazily builds the delete icon, always with white. White is a factor of 1.0 per channel, so
     * the result shows the source colours. For file icons the filter is set only when custom-icon
     * tinting is on for iconType.
     */
    public Drawable getDeleteIcon() {
        if (this.deleteIcon == null && this.hasDeleteIcon) {
            if (!this.fromFile) {
                this.deleteIcon = this.createTintedIcon(this.resourceId, Color.WHITE);
            } else if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                this.loadMainIcon();
                if (this.mainBitmap != null && !this.mainBitmap.isRecycled()) {
                    this.deleteIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                    if (this.settings.tintCustomIcons[this.iconType])
                        this.tintDrawable((BitmapDrawable) this.deleteIcon, Color.WHITE);
                } else {
                    this.deleteIcon = this.createTintedIcon(this.resourceId, Color.WHITE);
                }
            } else {
                this.deleteIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                if (this.settings.tintCustomIcons[this.iconType])
                    this.tintDrawable((BitmapDrawable) this.deleteIcon, Color.WHITE);
            }
        }
        return this.deleteIcon;
    }

    /**
     * Lazily builds the call icon. With focusVariant the file is decoded at 24 dp with 2 dp
     * padding; otherwise mainBitmap is wrapped, after loading it if needed. The early return after
     * the resource fallback skips the filter below, since createTintedIcon already wrote
     * callIconColor into the pixels.
     */
    public Drawable getCallIcon() {
        if (this.callIcon == null && this.hasCallIcon) {
            if (!this.fromFile) {
                this.callIcon = this.createTintedIcon(this.resourceId, this.settings.callIconColor);
            } else {
                Drawable dra;
                if (this.focusVariant != -1) {
                    dra = this.loadScaledDrawable(this.iconPath, true, 24.0f, 2.0f);
                } else {
                    if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                        this.loadMainIcon();
                        if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                            this.callIcon = this.createTintedIcon(this.resourceId, this.settings.callIconColor);
                            return this.callIcon;
                        }
                    }
                    dra = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                }
                this.callIcon = dra;
                if (this.settings.tintCustomIcons[this.iconType])
                    this.tintDrawable(dra, this.settings.callIconColor);
            }
        }
        return this.callIcon;
    }

    /**
     * Lazily builds the pressed icon. Unlike most getters, its resource paths tint through a
     * colour filter on an untinted bitmap, so tintPressedIcon can later change the colour.
     */
    public Drawable getPressedIcon() {
        if (this.pressedIcon == null && this.hasPressedState) {
            if (!this.fromFile) {
                this.pressedIcon = new BitmapDrawable(myApplication.appContext.getResources(), ((BitmapDrawable) this.loadResourceDrawable(this.resourceId)).getBitmap());
                this.tintDrawable(this.pressedIcon, this.settings.pressedIconColor);
            } else if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                this.loadMainIcon();
                if (this.mainBitmap != null && !this.mainBitmap.isRecycled()) {
                    this.pressedIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                    if (this.settings.tintCustomIcons[this.iconType])
                        this.tintDrawable(this.pressedIcon, this.settings.pressedIconColor);
                } else {
                    // Resource fallback for when loadMainIcon produced no usable bitmap; it is
                    // tinted regardless of tintCustomIcons, as resource icons always are.
                    this.pressedIcon = new BitmapDrawable(myApplication.appContext.getResources(), ((BitmapDrawable) this.loadResourceDrawable(this.resourceId)).getBitmap());
                    this.tintDrawable(this.pressedIcon, this.settings.pressedIconColor);
                }
            } else {
                this.pressedIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                if (this.settings.tintCustomIcons[this.iconType])
                    this.tintDrawable(this.pressedIcon, this.settings.pressedIconColor);
            }
        }
        return this.pressedIcon;
    }

    /**
     * Returns the cached status icon, calling loadStatusIcon when none exists. Without
     * hasStatusIcon nothing is built, and every call returns null.
     */
    public Drawable getStatusIcon() {
        if (this.statusIcon == null) {
            loadStatusIcon();
        }
        return this.statusIcon;
    }

    /**
     * Builds statusIcon and, for file icons, statusBitmap. Resource icons get statusIconColor as a
     * filter over an untinted bitmap. File icons are decoded without padding: longest side at 32
     * dp, or height at 24 dp when focusVariant is set, with either size replaced by
     * settings.largeIconSize when largeSize is set. reloadIcons pads the same decodes by 4 or 2
     * dp.
     */
    public final void loadStatusIcon() {
        // Cleared first, so a failed load below leaves statusBitmap null, which getRearIcon
        // checks.
        this.statusBitmap = null;
        if (!this.hasStatusIcon)
            return;
        if (!this.fromFile) {
            Drawable dra = new BitmapDrawable(myApplication.appContext.getResources(), ((BitmapDrawable) this.loadResourceDrawable(this.resourceId)).getBitmap());
            this.tintDrawable(dra, this.settings.statusIconColor);
            this.statusIcon = dra;
        } else {
            this.statusIcon = (this.focusVariant == -1) ? this.loadScaledDrawable(this.iconPath, false, this.largeSize ? this.settings.largeIconSize : 32.0f, 0.0f) : this.loadScaledDrawable(this.iconPath, true, this.largeSize ? this.settings.largeIconSize : 24.0f, 0.0f);
            if (this.statusIcon == null) {
                return;
            }
            this.statusBitmap = ((BitmapDrawable) statusIcon).getBitmap();
            // A missing bitmap returns before tinting, while statusIcon still holds the drawable.
            if (this.statusBitmap == null || this.statusBitmap.isRecycled()) {
                return;
            }
            if (this.settings.tintCustomIcons[this.iconType]) {
                this.tintDrawable(statusIcon, this.settings.statusIconColor);
            }
        }

    }

    /**
     * Lazily builds the trail icon, sized by settings.trailIconSize and coloured with
     * statusIconColor. Resource icons are scaled by settings.scaleDrawable and always tinted. File
     * icons are decoded with their longest side at that size, without padding, and tinted only
     * when custom-icon tinting is on.
     */
    public Drawable getTrailIcon() {
        if (this.trailIcon == null && this.hasTrailIcon) {
            Drawable dra;
            if (!this.fromFile) {
                dra = new BitmapDrawable(myApplication.appContext.getResources(), ((BitmapDrawable) this.loadResourceDrawable(this.resourceId)).getBitmap());
                dra = this.settings.scaleDrawable(dra, false, settings.trailIconSize, 0.0f);
                this.tintDrawable(dra, this.settings.statusIconColor);
            } else {
                dra = this.loadScaledDrawable(this.iconPath, false, this.settings.trailIconSize, 0.0f);
                if (this.settings.tintCustomIcons[this.iconType]) {
                    this.tintDrawable(dra, this.settings.statusIconColor);
                }
            }
            this.trailIcon = dra;
        }
        return this.trailIcon;
    }

    /**
     * Lazily builds the action icon the same way getCallIcon builds the call icon, but with
     * actionIconColor. focusVariant forces a 24 dp decode with 2 dp padding; otherwise mainBitmap
     * is wrapped. The resource fallback returns early because its colour is already in the pixels.
     */
    public Drawable getActionIcon() {
        if (this.actionIcon == null && this.hasActionIcon) {
            if (!this.fromFile) {
                this.actionIcon = this.createTintedIcon(this.resourceId, this.settings.actionIconColor);
            } else {
                Drawable dra;
                if (this.focusVariant != -1) {
                    dra = this.loadScaledDrawable(this.iconPath, true, 24.0f, 2.0f);
                } else {
                    if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                        this.loadMainIcon();
                        if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                            this.actionIcon = this.createTintedIcon(this.resourceId, this.settings.actionIconColor);
                            return this.actionIcon;
                        }
                    }
                    dra = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                }
                this.actionIcon = dra;
                if (this.settings.tintCustomIcons[this.iconType])
                    this.tintDrawable(dra, this.settings.actionIconColor);
            }
        }
        return this.actionIcon;
    }

    /**
     * Returns the main icon, loading it on first use; the null check covers a main icon that
     * loadMainIcon could not set. A StateListDrawable gets ENABLED_STATES on every call, not only
     * after loading.
     */
    public Drawable getMainIcon() {
        if (this.mainIcon == null) {
            loadMainIcon();
        }

        if (this.mainIcon == null) return null;

        if (this.mainIcon instanceof StateListDrawable) {
            ((StateListDrawable) this.mainIcon).setState(ENABLED_STATES);
        }
        return this.mainIcon;
    }

    /**
     * Decodes the file and scales it so one side measures newDpSize dp: forceSquare pins the
     * height, otherwise the longest side is pinned. Returns a BitmapDrawable, or null for a null
     * path or a failed decode. With dpPadding above zero, the image is drawn centred on a
     * transparent square canvas whose side is the longer edge plus the padding on both sides.
     */
    public final Drawable loadScaledDrawable(String path, final boolean forceSquare, final float newDpSize, final float dpPadding) {
        if (path == null) return null;
        Bitmap bitmap = null;

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Equal source and target densities stop BitmapFactory from rescaling while decoding,
            // so outWidth and outHeight are the file's pixel sizes.
            options.inDensity = 480;
            options.inTargetDensity = 480;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Calculate inSampleSize
            options.inSampleSize = 1;
            // The sample size doubles while both half-dimensions divided by it still reach three
            // times the dp size; 32 dp gives 96 px. For a 1000 x 800 file the halves are 500/400,
            // 250/200 and 125/100 for sample sizes 1, 2 and 4, then 62/50 stops the loop. That
            // leaves inSampleSize 8 and a decode of about 125 x 100.
            final int reqSize = (int) (3 * newDpSize + 0.5);
            if (options.outHeight > reqSize || options.outWidth > reqSize) {
                final int halfHeight = options.outHeight / 2;
                final int halfWidth = options.outWidth / 2;

                while ((halfHeight / options.inSampleSize) >= reqSize && (halfWidth / options.inSampleSize) >= reqSize) {
                    options.inSampleSize *= 2;
                }
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (final Exception e) {
            // Decode failures are logged through ErrorLogger together with the path, and the
            // method then returns null.
            ErrorLogger.log(e, androidx.activity.result.ThreePartText.start("RescaleDrawable:", path, ". Exception: "), "ClassDrawableIcon");
            bitmap = null;
        }
        if (bitmap == null) {
            return null;
        }

        int newHeight = 0;
        int newWidth = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Worked example at density 3.0 and 32 dp with the 125 x 100 decode. forceSquare gives
        // height 96 and width 125 * 3 * 32 / 100 = 120. Without it the wider side is pinned: width
        // 96 and height 100 * 96 / 125 = 76.8, truncated to 76.
        if (forceSquare || width < height) {
            newWidth = (int) (width * myApplication.density * newDpSize / height);
            newHeight = (int) (myApplication.density * newDpSize);
        } else {
            newHeight = (int) (height * myApplication.density * newDpSize / width);
            newWidth = (int) (myApplication.density * newDpSize);
        }
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // Marking the bitmap with the display density makes the BitmapDrawable draw it at its
        // pixel size, without further scaling.
        resizedBitmap.setDensity(myApplication.appContext.getResources().getDisplayMetrics().densityDpi);
        Resources resources = myApplication.appContext.getResources();
        if (dpPadding > 0.0f) {
            final int widthDif, heightDif;
            // Each side gets the padding in whole pixels, and the value is doubled for both sides:
            // 4 dp at density 3.0 gives 12 px per side, 24 px in total.
            widthDif = heightDif = 2 * (int) (myApplication.density * dpPadding);
            int outHeight, outWidth;
            // The shorter side gets the size difference added so the canvas becomes square. For
            // 120 x 96, outWidth is 24 and outHeight is 24 + 120 - 96 = 48, giving a 144 x 144
            // canvas with the image drawn centred at (12, 24).
            if (resizedBitmap.getWidth() == resizedBitmap.getHeight()) {
                outHeight = outWidth = widthDif;
            } else if (resizedBitmap.getWidth() > resizedBitmap.getHeight()) {
                outWidth = widthDif;
                outHeight = widthDif + resizedBitmap.getWidth() - resizedBitmap.getHeight();
            } else {
                outHeight = heightDif;
                outWidth = heightDif + resizedBitmap.getHeight() - resizedBitmap.getWidth();
            }
            Bitmap returnedBitmap = Bitmap.createBitmap(resizedBitmap.getWidth() + outWidth, resizedBitmap.getHeight() + outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(resizedBitmap, outWidth / 2, outHeight / 2, paint);
            resizedBitmap = returnedBitmap;
        }


        return new BitmapDrawable(resources, resizedBitmap);
    }

    /**
     * Sets a ColorMatrixColorFilter that scales red, green and blue by the colour's channels and
     * keeps alpha. It replaces any earlier filter on that drawable; nothing is drawn or copied,
     * and a null drawable is ignored. White leaves the image unchanged, while black turns every
     * visible pixel black.
     */
    public void tintDrawable(Drawable drawable, int color) {
        if (drawable == null) return;

        float red = Color.red(color) / 255f;
        float green = Color.green(color) / 255f;
        float blue = Color.blue(color) / 255f;
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                red, 0, 0, 0, 0,
                0, green, 0, 0, 0,
                0, 0, blue, 0, 0,
                0, 0, 0, 1, 0
        });

        drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Applies settings.pressedIconColor as a filter again when the pressed state exists and the
     * icon is resource-based or custom tinting is on. A pressedIcon that is not built yet is
     * skipped by tintDrawable's null check. The selected, status and focused methods below follow
     * the same pattern.
     */
    public void tintPressedIcon() {
        if (this.hasPressedState)
            if (this.settings.tintCustomIcons[this.iconType] || !this.fromFile)
                this.tintDrawable(this.pressedIcon, this.settings.pressedIconColor);
    }

    public void tintSelectedIcon() {
        if (this.hasPressedState)
            if (this.settings.tintCustomIcons[this.iconType] || !this.fromFile)
                this.tintDrawable(this.selectedIcon, this.settings.selectedIconColor);
    }

    public void tintStatusIcon() {
        if (this.hasStatusIcon)
            if (this.settings.tintCustomIcons[this.iconType] || !this.fromFile)
                this.tintDrawable(this.statusIcon, this.settings.statusIconColor);
    }

    /**
     * Lazily builds the selected icon, which belongs to the pressed state. File icons with
     * selectedVariant are decoded at 27 dp with 4 dp padding; the others wrap mainBitmap. Resource
     * icons use selectedVariant as the resource id when it is set. The early return after the
     * fallback skips the filter because the colour is already in the pixels.
     */
    public Drawable getSelectedIcon() {
        if (this.selectedIcon == null && this.hasPressedState) {
            if (fromFile) {
                Drawable drawable;
                if (this.selectedVariant == -1) {
                    if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                        this.loadMainIcon();
                        if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                            int resourceId;
                            {
                                int id = this.resourceId;
                                resourceId = id;
                            }
                            this.selectedIcon = this.createTintedIcon(resourceId, this.settings.selectedIconColor);
                            return this.selectedIcon;
                        }
                    }
                    drawable = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                } else {
                    drawable = this.loadScaledDrawable(this.iconPath, true, 27.0f, 4.0f);
                }
                this.selectedIcon = drawable;
                if (this.settings.tintCustomIcons[this.iconType])
                    this.tintDrawable(this.selectedIcon, this.settings.selectedIconColor);
            } else {
                int resourceId;
                {
                    int variant = this.selectedVariant;
                    resourceId = ((variant == -1) ? this.resourceId : variant);
                }
                this.selectedIcon = this.createTintedIcon(resourceId, this.settings.selectedIconColor);
            }
        }
        return this.selectedIcon;
    }

    public void tintFocusedIcon() {
        if (this.hasPressedState)
            if (this.settings.tintCustomIcons[this.iconType] || !this.fromFile)
                this.tintDrawable(this.focusedIcon, this.settings.focusedIconColor);
    }

    /**
     * Lazily builds the badge icon with badgeIconColor. Resource icons get the colour in their
     * pixels. File icons wrap mainBitmap and get a filter when custom tinting is on, and they fall
     * back to the resource when loadMainIcon yields no bitmap.
     */
    public Drawable getBadgeIcon() {
        if (this.badgeIcon == null && this.hasBadgeIcon) {
            if (!this.fromFile) {
                this.badgeIcon = this.createTintedIcon(this.resourceId, this.settings.badgeIconColor);
            } else if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                this.loadMainIcon();
                if (this.mainBitmap != null && !this.mainBitmap.isRecycled()) {
                    this.badgeIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                    if (this.settings.tintCustomIcons[this.iconType]) {
                        this.tintDrawable((BitmapDrawable) this.badgeIcon, this.settings.badgeIconColor);
                    }
                } else {
                    this.badgeIcon = this.createTintedIcon(this.resourceId, this.settings.badgeIconColor);
                }
            } else {
                this.badgeIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                if (this.settings.tintCustomIcons[this.iconType]) {
                    this.tintDrawable((BitmapDrawable) this.badgeIcon, this.settings.badgeIconColor);
                }
            }
        }
        return this.badgeIcon;
    }

    /**
     * Lazily builds the thumb icon with thumbIconColor, following the same three cases as
     * getBadgeIcon: resource, mainBitmap already present, or mainBitmap loaded first with a
     * resource fallback.
     */
    public Drawable getThumbIcon() {
        if (this.thumbIcon == null && this.hasThumbIcon) {
            if (!this.fromFile) {
                this.thumbIcon = this.createTintedIcon(this.resourceId, this.settings.thumbIconColor);
            } else if (this.mainBitmap == null || this.mainBitmap.isRecycled()) {
                this.loadMainIcon();
                if (this.mainBitmap != null && !this.mainBitmap.isRecycled()) {
                    this.thumbIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                    if (this.settings.tintCustomIcons[this.iconType]) {
                        this.tintDrawable((BitmapDrawable) this.thumbIcon, this.settings.thumbIconColor);
                    }
                } else {
                    this.thumbIcon = this.createTintedIcon(this.resourceId, this.settings.thumbIconColor);
                }
            } else {
                this.thumbIcon = new BitmapDrawable(myApplication.appContext.getResources(), this.mainBitmap);
                if (this.settings.tintCustomIcons[this.iconType]) {
                    this.tintDrawable((BitmapDrawable) this.thumbIcon, this.settings.thumbIconColor);
                }
            }
        }
        return this.thumbIcon;
    }

    /**
     * Replaces the cached rear icon. getRearIcon returns a non-null value from then on, while null
     * lets it rebuild the icon on its next call when hasBadgeOverlay is set.
     */
    public void setRearIcon(Drawable drawable) {
        this.rearIcon = drawable;
    }
}
