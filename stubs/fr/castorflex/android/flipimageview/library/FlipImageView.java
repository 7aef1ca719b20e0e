// Replacement for FlipImageView (fr.castorflex.android.flipimageview, not served here): an ImageView
// whose two faces are the normal and the selected state of its drawable (a selector); toggleFlip
// turns it to the other face.
package fr.castorflex.android.flipimageview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FlipImageView extends ImageView {

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleFlip() {
        setSelected(!isSelected());
    }
}
