/*
 * Supplies drawables for images met while parsing HTML into a TextView. createDrawable returns a
 * placeholder SizedLevelDrawable at once, sized only when both given dimensions exceed 1. For
 * non-local sources it asks the ImageLoader to fetch the image, and on success or failure the
 * loaded or default image is sized against the loader's max width. That image is then added to the
 * placeholder through a post to the view. The view's text is then set again, with a line break
 * inserted before an image too wide for its line.
 */
package com.evdavex.stable.html;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.images.ImageAssets;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewUtils;

class TextImageGetter implements HtmlText.DrawableLoader {
    /**
     * Single newline string inserted before wide images in fixImageSpacing.
     */
    static final String NEWLINE = String.valueOf('\n');

    /**
     * Must be set before a remote source is parsed, since createDrawable calls it without a null
     * check.
     */
    private ImageLoader imageLoader;

    private TextView textView;

    public TextImageGetter(TextView textView) {
        this.textView = textView;
    }

    public void setImageLoader(ImageLoader loader){
        this.imageLoader = loader;
    }

    @Override
    public Drawable createDrawable(String src, float w, float h) {

        // Returned at once; the real image is attached later through addImageLevel.
        final SizedLevelDrawable drawable = new SizedLevelDrawable(src);

        final ImageSize size = createSize(w,h);

        // Null means w or h is at most 1 (unsized or fractional), so the placeholder keeps its
        // default size.
        if(size != null){
            drawable.setSize(size);
        }

        // Empty and local sources start no load; the bare placeholder is returned.
        if(!StringUtils.isEmpty(src) && !ViewUtils.isLocalSource(src)){
            // Read once here so both callbacks size against the same width.
            final int width = this.imageLoader.getMaxWidth();

            this.imageLoader.load(src, new ImageLoader.ImageCallback() {
                @Override
                public void onLoaded(Drawable image) {
                    final ImageSize imageSize = computeSize(image,w,h,width);
                    applyDrawable(drawable,image,imageSize);
                }

                @Override
                public void onFailed() {
                    // On failure the default asset is sized and applied the same way, so the span
                    // still shows an image.
                    final Drawable defaultImage = ImageAssets.getDefaultImage();
                    final ImageSize imageSize = computeSize(defaultImage,w,h,width);
                    applyDrawable(drawable,defaultImage,imageSize);
                }
            });
        }

        return drawable;
    }

    @Override
    public Drawable getDrawable(String s) {
        // No size hints exist on this path, so -1 is passed for both, which computeSize treats as
        // fit within the max width.
        return createDrawable(s,-1F,-1F);
    }

    private void applyDrawable(final SizedLevelDrawable drawable,Drawable image,ImageSize size){
        // post queues the update on the view's message queue, so drawable and text changes run on
        // the UI thread.
        this.textView.post(new Runnable() {
            @Override
            public void run() {
                final TextView view = textView;
                drawable.addImageLevel(image,size);
                fixImageSpacing(view,drawable,size);
            }
        });
    }

    // Inserts a line break before the image span when the loaded image overflows the line.
    private static void fixImageSpacing(TextView textView,SizedLevelDrawable drawable,ImageSize imageSize){
        // Before the first layout getLayout returns null and no adjustment is made.
        final Layout layout = textView.getLayout();
        if(layout != null){
            final CharSequence text = layout.getText();
            if(text != null && text.length() != 0){
                SpannableStringBuilder builder;

                if (!(text instanceof SpannableStringBuilder)) {
                    builder = new SpannableStringBuilder(text);
                } else {
                    builder = (SpannableStringBuilder) text;
                }

                final int width = layout.getWidth();
                final int length = builder.length();

                final ImageSpan[] spans = builder.getSpans(0,length,ImageSpan.class);
                if(spans != null && spans.length != 0){
                    for(ImageSpan span : spans){
                        // Identity comparison finds the span holding this exact placeholder.
                        if(span.getDrawable() == drawable){
                            int index = builder.getSpanStart(span);
                            // The character just before the span, or the span's own first
                            // character when it starts at 0.
                            int index2 = index > 0 ? index - 1 : 0;
                            final float offset = layout.getPrimaryHorizontal(index);
                            final char charAt = builder.charAt(index2);
                            boolean isObjChar = charAt == '\ufffc';
                            boolean isOverflow = (offset + imageSize.width >= (float) width);

                            // A break is added only when the image alone is at least as wide as
                            // the layout and the preceding character is neither a newline nor an
                            // object, e.g. layout 600, image 640 at offset 100 after a letter gets
                            // "\n" before it.
                            if(isOverflow && imageSize.width >= (float)width && !isObjChar && charAt != '\n'){
                                builder.insert(index,NEWLINE);
                            }

                            break;
                        }
                    }
                    // Text is set again even when no break was inserted, so the view lays out with
                    // the image's new size.
                    SpanTextView.clearDrawSpans(builder);
                    textView.invalidate();
                    textView.setText(builder);
                }
            }
        }
    }

    /**
     * Only sizes above 1 in both axes count as absolute; fractions and -1 give null.
     */
    private static ImageSize createSize(float w, float h){
        if(w > 1F && h > 1F){
            return new ImageSize(w,h);
        }
        return null;
    }

    /**
     * A w in (0,1] is a fraction of width. E.g. width 500, w 0.5, h -1, image 800x400 gives
     * 250x125; w and h both -1 with image 1000x500 gives 500x250; a 300x200 image stays 300x200.
     */
    private static ImageSize computeSize(Drawable image, float w, float h, int width){
        int realW,realH;
        if(w > 0.0F && w <= 1.0F){
            w *= (float) width;
        }
        realW = image.getIntrinsicWidth();
        realH = image.getIntrinsicHeight();

        float finalW,finalH;

        if(w < 0.0F){
            if (realW > width) {
                finalW = width;
                h = (int) ((float) realH / (float) realW * finalW);
            } else {
                finalW = realW;
                h = realH;
            }
        }else{
            finalW = w;
        }

        if(h < 0.0F){
            finalH = (int) ((float) realH / (float) realW * (w > 0.0F ? w : width));
        }else{
            finalH = h;
        }

        return new ImageSize(finalW,finalH);
    }
}
