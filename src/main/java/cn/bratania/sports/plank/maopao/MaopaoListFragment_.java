/*
 * Extends MaopaoListFragment to read its two string arguments into fields, supply the list layout,
 * bind view fields by id and then call init(). During onCreate, init_ registers this fragment on
 * its own notifier, which is installed just for that call. onViewCreated later fires that
 * notifier, which leads to onViewChanged, where the fields are bound. onDestroyView drops the view
 * and every bound field. The nested builder fills an argument bundle and attaches it to a new
 * instance.
 */
package cn.bratania.sports.plank.maopao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bratania.sports.plank.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MaopaoListFragment_
    extends MaopaoListFragment
    implements HasViews, OnViewChangedListener
{

    public final static String M_TYPE_ARG = "mType";
    public final static String USER_ID_ARG = "userId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier only while init_ and super.onCreate run, so the
        // registration in init_ lands on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so a lookup returns null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; the layout is inflated only when the parent returns
        // null, with attachToRoot false because the fragment system adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_maopao_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after teardown stops the fragment from holding the old view hierarchy
        // while it outlives its view.
        contentView_ = null;
        listView = null;
        writeMaoPao = null;
        listView_return2top = null;
        blankLayout = null;
        commonEnterRoot = null;
        title = null;
        reback_layout = null;
        returnBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, so fields are bound and init() runs only after the
        // parent's onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MaopaoListFragment_ .FragmentBuilder_ builder() {
        return new MaopaoListFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        writeMaoPao = ((ImageView) hasViews.internalFindViewById(R.id.writeMaoPao));
        listView_return2top = ((ImageView) hasViews.internalFindViewById(R.id.listView_return2top));
        blankLayout = hasViews.internalFindViewById(R.id.blankLayout);
        commonEnterRoot = hasViews.internalFindViewById(R.id.commonEnterRoot);
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        reback_layout = ((FrameLayout) hasViews.internalFindViewById(R.id.reback_layout));
        returnBtn = ((ImageView) hasViews.internalFindViewById(R.id.returnBtn));
        // init runs after every field is assigned; a field is null if its id is not in the layout.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no bundle or no key, the field keeps its existing value; a key stored with a null
        // value sets the field to null.
        if (args!= null) {
            if (args.containsKey(M_TYPE_ARG)) {
                mType = args.getString(M_TYPE_ARG);
            }
            if (args.containsKey(USER_ID_ARG)) {
                userId = args.getString(USER_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MaopaoListFragment_ .FragmentBuilder_, MaopaoListFragment>
    {


        @Override
        public MaopaoListFragment build() {
            MaopaoListFragment_ fragment_ = new MaopaoListFragment_();
            // args holds whatever the mType and userId setters stored, so those calls must come
            // before build().
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns the builder so calls chain, as in builder().mType(a).userId(b).build().
         */
        public MaopaoListFragment_ .FragmentBuilder_ mType(String mType) {
            args.putString(M_TYPE_ARG, mType);
            return this;
        }

        public MaopaoListFragment_ .FragmentBuilder_ userId(String userId) {
            args.putString(USER_ID_ARG, userId);
            return this;
        }

    }

}
