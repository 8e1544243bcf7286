/*
 * Shows a single photo for a row. bind() takes the medium image from whichever supported content
 * type the item is, then loadImage either starts the load or clears the view. An item of any other
 * type returns early, so the photo is left as it was. Like the other holders, it always reports
 * the row as actionable.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.view.View;
import android.widget.ImageView;

import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.Deeplink;
import com.melvolin.smarrt.ui.content.MenuCard;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.widget.ImageLoader;

public class ImageHolder extends BaseHolder {

    public ImageView photoView;

    public ImageHolder(View itemView) {
        super(itemView);

        photoView = (ImageView)itemView.findViewById(R.id.photo_iv);
    }

    /**
     * load image
     */
    private void loadImage(String image){
        // Null or empty names are not loaded, and the photo view is cleared instead.
        if(image != null && !image.isEmpty()) {
            ImageLoader.load(activity,image,photoView);
        } else {
            photoView.setImageDrawable(null);
        }
    }

    /**
     * to have click
     */
    @Override
    public boolean isActionable() {
        return true;
    }

    /**
     * make view
     */
    public void bind() {
        String image = "";

        // The first matching check wins, so if one of these types extends another, the subtype
        // must come first.
        if(item instanceof QuestionSummary) {
            image = ((QuestionSummary)item).getImageMedium();
        } else if(item instanceof NextQuestion) {
            image = ((NextQuestion)item).getImageMedium();
        } else if(item instanceof UploadMenu) {
            image = ((UploadMenu)item).getImageMedium();
        } else if(item instanceof MenuCard) {
            image = ((MenuCard)item).getImageMedium();
        } else if(item instanceof ContentItem) {
            image = ((ContentItem)item).getImageMedium();
        } else if(item instanceof Deeplink) {
            image = ((Deeplink)item).getImageMedium();
        }else{
            return;
        }

        loadImage(image);
    }
}
