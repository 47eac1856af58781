/*
 * Pans a TouchImageView with one finger and turns short touches into clicks, keeping all state on
 * the view. Each event first goes to the view's gestureDetector, then updates start, last, mode or
 * matrix, and always ends with the matrix applied and a redraw.
 */
package app.social;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.AlnoLix.statussaver.status.util.TouchImageView;

public class ImageTouchListener implements View.OnTouchListener {

    public final TouchImageView imageView;

    public ImageTouchListener(TouchImageView imageView){

        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {

        imageView.gestureDetector.onTouchEvent(e);

        PointF curr = new PointF(e.getX(), e.getY());

        // Masked, so a pointer's up matches ACTION_POINTER_UP whatever the pointer's index.
        switch (e.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                imageView.last.set(curr);
                imageView.start.set(imageView.last);

                imageView.mode = 1;

                break;

            case MotionEvent.ACTION_MOVE:

                if (imageView.mode == 1) {
                    float deltaX = curr.x - imageView.last.x;
                    float deltaY = curr.y - imageView.last.y;
                    // No drag along an axis where the scaled image fits into the view
                    float fixTransX = imageView.origWidth * imageView.saveScale <= imageView.viewWidth ? 0.0f : deltaX;
                    float fixTransY = imageView.origHeight * imageView.saveScale <= imageView.viewHeight ? 0.0f : deltaY;
                    imageView.matrix.postTranslate(fixTransX, fixTransY);
                    imageView.fixTrans();

                    // Resetting last makes each delta incremental: down at x=100, then moves to
                    // 110 and 115, translate by 10, then by 5.
                    imageView.last.set(curr.x, curr.y);

                }

                break;

            case MotionEvent.ACTION_UP:

                imageView.mode = 0;
                // The casts truncate: down at (100,100) and up at (102.9,101) give diffs 2 and 1,
                // both under 3, so the touch counts as a click.
                int xDiff = (int) Math.abs(curr.x - imageView.start.x);
                int yDiff = (int) Math.abs(curr.y - imageView.start.y);
                if (xDiff < 3 && yDiff < 3)
                    imageView.performClick();

                break;

            case MotionEvent.ACTION_POINTER_UP:

                imageView.mode = 0;

                break;
        }

        imageView.setImageMatrix(imageView.matrix);
        //display the current transformation
        imageView.invalidate();

        // Returning true consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

}
