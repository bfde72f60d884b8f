/*
 * Builds a blog overlay window over the game activity and fills it with posts on each opening. The
 * first getInstance call inflates the window hidden and attaches it to the activity content with
 * full-size layout params. openWindowFrame rebuilds the post list through updateBlog, which calls
 * getPost for each entry, and then shows the window above its siblings. closeWindowFrame hides the
 * view, so the same view is reused later. The public showBlog entry point only shows a toast.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIBlogWindow extends GameUIWindowFrame {

    /**
     * Single shared instance, set inside initialization rather than by getInstance, so any
     * construction path ends up registering itself here.
     */
    private static GameUIBlogWindow mInstance;
    private View mWindow;
    private LinearLayout mPostList;

    /**
     * Not synchronized, so it assumes calls from one thread, such as the UI thread; two concurrent
     * first calls could each construct a window.
     */
    public static GameUIBlogWindow getInstance() {
        if (mInstance ==null){
            // initialization() assigns mInstance
            new GameUIBlogWindow();
        }

        return mInstance;
    }

    @Override
    protected void initialization() {

        mInstance = this;

        GameActivity activity = GameActivity.getInstance();

        // The parent is null because the view is attached later through addContentView, so the
        // layout params are supplied there instead of by the inflater.
        mWindow = activity.getLayoutInflater().inflate(R.layout.blog_window, null);
        // Starts hidden so that adding it to the activity does not cover the game until
        // openWindowFrame runs.
        mWindow.setVisibility(View.INVISIBLE);

        // Consume clicks so they don't reach the views underneath
        mWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mPostList = (LinearLayout) mWindow.findViewById(R.id.blog_post_list);
        // Clears any placeholder children defined in the layout, so the list holds only posts
        // added by updateBlog.
        mPostList.removeAllViewsInLayout();

        View closeBtn = mWindow.findViewById(R.id.blog_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel sound plays before closing, so it is heard even though the window
                // disappears right after.
                SoundManager.getInstance().play_button_cancel();
                closeWindow();

            }
        });

        // Added on top of the activity's existing content and filling the whole screen, which is
        // why clicks must be consumed above.
        activity.addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Only shows a toast; it does not call getInstance or open the window.
     */
    public static void showBlog(){
        GameHUD.ToastShow("Coming soon...");
    }

    /**
     * Rebuilds the list from scratch on each call, so repeated openings do not pile up duplicate
     * entries from earlier calls.
     */
    private void updateBlog() {

        // removeAllViewsInLayout does not trigger a relayout by itself, so requestLayout follows
        // to refresh the list.
        mPostList.removeAllViewsInLayout();
        mPostList.requestLayout();

        // Each post is a freshly inflated view, and the list shows them top to bottom in the order
        // they are added.
        mPostList.addView(getPost("Первый тестовый пост", "27/05/12", "Этот пост жестко забитый в коде, созданный специально для проверки выводимости его в список постов."));
        mPostList.addView(getPost("Второй тестовый пост", "27/05/12", "Если вы читаете этот пост, значит все удалось и все посты ништяк выводятся, что означает, что все работает. Можно принимать поздравления и двигаться к следующим задачам."));
        mPostList.addView(getPost("Третий тестовый пост", "27/05/12", "Ну третий пост, это чисто проверка на умещаемость данных и отображения скроллеров. Даже не знаю что тут написать, чтобы было все подлинее. Может поставить много много точек?! Хотя расписывая сви мысли текст автоматически становится большим =)"));
        mPostList.addView(getPost("Третий тестовый пост", "27/05/12", "Ну третий пост, это чисто проверка на умещаемость данных и отображения скроллеров. Даже не знаю что тут написать, чтобы было все подлинее. Может поставить много много точек?! Хотя расписывая сви мысли текст автоматически становится большим =)"));
        mPostList.addView(getPost("Третий тестовый пост", "27/05/12", "Ну третий пост, это чисто проверка на умещаемость данных и отображения скроллеров. Даже не знаю что тут написать, чтобы было все подлинее. Может поставить много много точек?! Хотя расписывая сви мысли текст автоматически становится большим =)"));
        mPostList.addView(getPost("Третий тестовый пост", "27/05/12", "Ну третий пост, это чисто проверка на умещаемость данных и отображения скроллеров. Даже не знаю что тут написать, чтобы было все подлинее. Может поставить много много точек?! Хотя расписывая сви мысли текст автоматически становится большим =)"));
        mPostList.addView(getPost("Третий тестовый пост", "27/05/12", "Ну третий пост, это чисто проверка на умещаемость данных и отображения скроллеров. Даже не знаю что тут написать, чтобы было все подлинее. Может поставить много много точек?! Хотя расписывая сви мысли текст автоматически становится большим =)"));
        mPostList.addView(getPost("Третий тестовый пост", "27/05/12", "Ну третий пост, это чисто проверка на умещаемость данных и отображения скроллеров. Даже не знаю что тут написать, чтобы было все подлинее. Может поставить много много точек?! Хотя расписывая сви мысли текст автоматически становится большим =)"));
        mPostList.addView(getPost("Третий тестовый пост", "27/05/12", "Ну третий пост, это чисто проверка на умещаемость данных и отображения скроллеров. Даже не знаю что тут написать, чтобы было все подлинее. Может поставить много много точек?! Хотя расписывая сви мысли текст автоматически становится большим =)"));
        mPostList.addView(getPost("Третий тестовый пост", "27/05/12", "Ну третий пост, это чисто проверка на умещаемость данных и отображения скроллеров. Даже не знаю что тут написать, чтобы было все подлинее. Может поставить много много точек?! Хотя расписывая сви мысли текст автоматически становится большим =)"));
    }

    private View getPost(String pCaption, String pTime, String pText) {

        // Inflated with the application context and no parent; the caller attaches it through
        // addView.
        View post = LayoutInflater.from(GameActivity.getInstance().getApplicationContext()).inflate(R.layout.blog_element, null);
        TextView header = (TextView) post.findViewById(R.id.blog_post_header);
        header.setText(pCaption);

        TextView time = (TextView) post.findViewById(R.id.blog_post_time);
        time.setText(pTime);

        TextView text = (TextView) post.findViewById(R.id.blog_post_text);
        text.setText(pText);

        return post;
    }

    @Override
    protected void closeWindowFrame(Object... pArgs) {

        // Hiding instead of removing keeps the inflated view and its listeners for the next
        // opening.
        mWindow.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void openWindowFrame(Object... pArgs) {

        // Filled before the window becomes visible, so the user never sees an empty or stale list.
        updateBlog();

        mWindow.setVisibility(View.VISIBLE);
        // Raises the window above content views added after it.
        mWindow.bringToFront();
    }

    /**
     * Only the header label is localized; the post texts come from getPost arguments.
     */
    @Override
    protected void doApplyLocalization() {
        ((TextView) mWindow.findViewById(R.id.blog_header_lbl)).setText(GameLocalization.getAlias("blog_header_lbl"));

    }
}
