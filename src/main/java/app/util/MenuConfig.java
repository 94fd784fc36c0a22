/*
 * Supplies the app's fixed menu data: feedback reasons, drawer menu items, four tool lists, the
 * categories that group them, and an icon array. Each getter fills its list on first use while it
 * is still empty and then returns the same list object, and all lists are static, so every
 * MenuConfig instance shares them. getCategories calls the tool getters, which fills those lists
 * first if needed.
 */
package app.util;

import android.os.Build;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import model.FeedbackModel;
import model.GeneralList;
import model.MenuItemModel;
import model.ToolModel;

import java.util.ArrayList;
import java.util.List;

public class MenuConfig {
    public static final List<FeedbackModel> reportReasons = new ArrayList<>();
    public static final List<GeneralList> categories = new ArrayList<>();
    public static final List<MenuItemModel> menuItems = new ArrayList<>();
    public static final List<ToolModel> pdfToolsItems = new ArrayList<>();
    public static final List<ToolModel> pdfConverterItems = new ArrayList<>();
    public static final List<ToolModel> imageConverterItems = new ArrayList<>();
    public static final List<ToolModel> zipConverterItems = new ArrayList<>();
    /**
     * Null until getIconIds runs initIconIds; the lists use emptiness instead as their
     * not-yet-filled marker.
     */
    public static Integer[] iconIds = null;

    /**
     * Created on the first getInstance call; the data itself lives in static fields, not in the
     * instance.
     */
    public static MenuConfig instance;

    public static MenuConfig getInstance() {
        if (instance == null) {
            instance = new MenuConfig();
        }
        return instance;
    }

    public List<FeedbackModel> getReportReasons() {
        // Emptiness is the only guard, so the init methods must be reached through their getters;
        // a direct second call appends duplicates.
        if (reportReasons.isEmpty()) {
            initReportReasons();
        }
        return reportReasons;
    }

    public List<GeneralList> getCategories() {
        if (categories.isEmpty()) {
            initCategories();
        }

        return categories;
    }

    public List<ToolModel> getImageConverterItems() {
        if (imageConverterItems.isEmpty()) {
            initImageConverterItems();
        }
        return imageConverterItems;
    }

    public List<MenuItemModel> getMenuItems() {
        if (menuItems.isEmpty()) {
            initMenuItems();
        }
        return menuItems;
    }

    public List<ToolModel> getPdfConverterItems() {
        if (pdfConverterItems.isEmpty()) {
            initPdfConverterItems();
        }
        return pdfConverterItems;
    }

    public List<ToolModel> getPdfToolsItems() {
        if (pdfToolsItems.isEmpty()) {
            initPdfToolsItems();
        }
        return pdfToolsItems;
    }

    /**
     * Returns the shared array itself, so writes to it change what every caller sees.
     */
    public Integer[] getIconIds() {
        if (iconIds == null) {
            initIconIds();
        }
        return iconIds;
    }

    public List<ToolModel> getZipConverterItems() {
        if (zipConverterItems.isEmpty()) {
            initZipConverterItems();
        }
        return zipConverterItems;
    }

    /**
     * Display order differs from the ids: Interface_Complaints has id 2 but comes fifth, so
     * reasons are matched by id, not position.
     */
    public final void initReportReasons() {
        reportReasons.add(new FeedbackModel(1, R.string.Not_working));
        reportReasons.add(new FeedbackModel(3, R.string.App_crashes));
        reportReasons.add(new FeedbackModel(4, R.string.Taking_too_long));
        reportReasons.add(new FeedbackModel(5, R.string.Conversions_stucks));
        reportReasons.add(new FeedbackModel(2, R.string.Interface_Complaints));
        reportReasons.add(new FeedbackModel(6, R.string.Other));
    }

    /**
     * Each category holds the very list its getter returns, so the tool lists are filled before
     * the categories and later changes to them show through.
     */
    public final void initCategories() {
        categories.add(new GeneralList("PDF Converters", getPdfConverterItems()));
        categories.add(new GeneralList("PDF ToolsModel", getPdfToolsItems()));
        categories.add(new GeneralList("IMAGE Converters", getImageConverterItems()));
        categories.add(new GeneralList("ZIP Converters", getZipConverterItems()));
    }

    public final void initImageConverterItems() {
        // Every tool list starts with a header entry built through the other constructor, with id
        // 123, a title string and a string resource, so real tools begin at position 1.
        imageConverterItems.add(new ToolModel(123, "IMAGE Converters", R.string.image_converter));
        imageConverterItems.add(new ToolModel(13, R.drawable.icon_gif_to_jpg, "GIF to JPG"));
        imageConverterItems.add(new ToolModel(14, R.drawable.icon_gif_to_png, "GIF to PNG"));
        imageConverterItems.add(new ToolModel(15, R.drawable.icon_jpg_png, "JPG to PNG"));
        imageConverterItems.add(new ToolModel(16, R.drawable.icon_png_to_jpg, "PNG to JPG"));
        imageConverterItems.add(new ToolModel(17, R.drawable.icon_webp_to_jpg, "WEBP to JPG"));
        imageConverterItems.add(new ToolModel(18, R.drawable.icon_jpg_webp, "JPG to WEBP"));
    }

    public final void initMenuItems() {
        // Menu ids 1 to 5 identify actions; the list order puts Share (id 2) before Rate Us (id
        // 1).
        menuItems.add(new MenuItemModel(2, R.drawable.menu_icon_share, R.string.Share_App,
                R.string.share_to));
        menuItems.add(new MenuItemModel(1, R.drawable.menu_icon_rate_us, R.string.Rate_Us,
                R.string.rate_to));
        menuItems.add(new MenuItemModel(3, R.drawable.menu_icon_more, R.string.More_Apps,
                R.string.more_to));
        menuItems.add(new MenuItemModel(4, R.drawable.menu_icon_privacy, R.string.Privacy_Policy,
                R.string.privacy_to));
        menuItems.add(new MenuItemModel(5, R.drawable.menu_icon_ad, R.string.Ad_Removes,
                R.string.adremove_to));
    }

    public final void initPdfConverterItems() {
        pdfConverterItems.add(new ToolModel(123, "PDF Converters", R.string.pdf_converter));
        pdfConverterItems.add(new ToolModel(0, R.drawable.icon_doc, "DOC to PDF"));
        // HTML to PDF is added only above API 23 (M), so on older devices id 1 is absent and later
        // positions shift while ids stay the same.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            pdfConverterItems.add(new ToolModel(1, R.drawable.icon_html, "HTML to PDF"));
        }
        pdfConverterItems.add(new ToolModel(2, R.drawable.icon_imgtopdf, "IMG to PDF"));
        pdfConverterItems.add(new ToolModel(3, R.drawable.icon_text, "TEXT to PDF"));
        pdfConverterItems.add(new ToolModel(4, R.drawable.icon_compress_pdf, "Compress PDF"));
        // Rearrange (id 6) is placed before PDF to IMAGES (id 5), so list order does not follow
        // ids here.
        pdfConverterItems.add(new ToolModel(6, R.drawable.icon_rearrange_pdf,
                "Remove and Rearrange PDF"));//rearrange
        pdfConverterItems.add(new ToolModel(5, R.drawable.icon_pdf_to_images, "PDF to IMAGES"));
    }

    public final void initPdfToolsItems() {
        // Ids 7 to 12, with Lock (8) listed before Unlock (7).
        pdfToolsItems.add(new ToolModel(123, "PDF Tools", R.string.pdf_tools));
        pdfToolsItems.add(new ToolModel(8, R.drawable.icon_lock, "Lock PDF"));
        pdfToolsItems.add(new ToolModel(7, R.drawable.icon_unlock, "Unlock PDF"));
        pdfToolsItems.add(new ToolModel(9, R.drawable.icon_split, "Split PDF"));
        pdfToolsItems.add(new ToolModel(10, R.drawable.icon_merge, "Merge PDF"));
        pdfToolsItems.add(new ToolModel(11, R.drawable.icon_rotat_pdf, "Rotate PDF"));
        pdfToolsItems.add(new ToolModel(12, R.drawable.icon_water_mark, "Watermark PDF"));
    }

    public final void initIconIds() {
        // The 25 entries are ordered by tool id, so iconIds[id] is that tool's icon, e.g. index 9
        // is icon_split for Split PDF and index 24 icon_text_to_zip for TEXT to ZIP; a new tool id
        // needs its icon at the matching index.
        iconIds = new Integer[]{
                R.drawable.icon_doc,//doc to pdf
                R.drawable.icon_html,//html to pdf
                R.drawable.icon_imgtopdf,//image to pdf
                R.drawable.icon_text,//text to pdf
                R.drawable.icon_compress_pdf,//compress pdf
                R.drawable.icon_pdf_to_images,//pdf to img
                R.drawable.icon_rearrange_pdf,//rearrange
                R.drawable.icon_unlock,//unlock
                R.drawable.icon_lock,//lock
                R.drawable.icon_split,//split
                R.drawable.icon_merge,//merge
                R.drawable.icon_rotat_pdf,//rotate
                R.drawable.icon_water_mark,//water mark
                R.drawable.icon_gif_to_jpg,//gif to jpg
                R.drawable.icon_gif_to_png,//gif to png
                R.drawable.icon_jpg_png,//jpg to png
                R.drawable.icon_png_to_jpg,
                R.drawable.icon_webp_to_jpg,
                R.drawable.icon_jpg_webp,
                R.drawable.icon_pdf_zip,
                R.drawable.icon_doc_to_zip,
                R.drawable.icon_img_to_zip,
                R.drawable.icon_ppt_to_zip,
                R.drawable.icon_xls_to_zip,
                R.drawable.icon_text_to_zip,
        };
    }

    public final void initZipConverterItems() {
        // Ids 19 to 24 continue after the image converters' 13 to 18 and match the last six
        // iconIds indexes.
        zipConverterItems.add(new ToolModel(123, "ZIP Converters", R.string.zip_converter));
        zipConverterItems.add(new ToolModel(19, R.drawable.icon_pdf_zip, "PDF to ZIP"));
        zipConverterItems.add(new ToolModel(20, R.drawable.icon_doc_to_zip, "DOC to ZIP"));
        zipConverterItems.add(new ToolModel(21, R.drawable.icon_img_to_zip, "IMAGE to ZIP"));
        zipConverterItems.add(new ToolModel(22, R.drawable.icon_ppt_to_zip, "PPT to ZIP"));
        zipConverterItems.add(new ToolModel(23, R.drawable.icon_xls_to_zip, "XLS to ZIP"));
        zipConverterItems.add(new ToolModel(24, R.drawable.icon_text_to_zip, "TEXT to ZIP"));
    }
}
