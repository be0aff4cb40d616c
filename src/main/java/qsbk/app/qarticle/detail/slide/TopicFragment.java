/*
 * Shows one CircleTopic stored in the arguments under the CIRCLE_TOPIC type value. onCreateView
 * picks a cell class from the topic's type, creates the cell, takes its view, sets the view's tag
 * and then runs the update. Any unknown type gets a blank EmptyView instead. A missing topic gives
 * no view at all.
 */
package qsbk.app.qarticle.detail.slide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.common.widget.EmptyView;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qarticle.base.cells.CircleTopicMoreCell;
import qsbk.app.qarticle.base.cells.CircleTopicTextBgCell;
import qsbk.app.qarticle.base.cells.CircleTopicThreeImageCell;

public class TopicFragment extends BaseFragment {

    private CircleTopic circleTopic;
    public static TopicFragment newInstance(CircleTopic circleTopic){
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putSerializable(SlideType.CIRCLE_TOPIC.getTypeValue(),circleTopic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        circleTopic = (CircleTopic) getArguments().getSerializable(SlideType.CIRCLE_TOPIC.getTypeValue());
        // Without a topic no view is created.
        if(circleTopic == null){
            return null;
        }
        View cellView ;
        // Type 1 uses the text-background cell, 2 the "more" cell and 3 the three-image cell. Any
        // other value falls to the default.
        switch (circleTopic.type){
            case 1:
                CircleTopicTextBgCell textBgCell = new CircleTopicTextBgCell();
                textBgCell.performCreate(0,container,circleTopic);
                cellView = textBgCell.getCellView();
                // The tag is set between create and update, so it is already on the view while the
                // cell fills it.
                cellView.setTag(textBgCell);
                textBgCell.performUpdate(0,container,circleTopic);
                break;
            case 2:
                CircleTopicMoreCell moreCell = new CircleTopicMoreCell();
                moreCell.performCreate(0,container,circleTopic);
                cellView = moreCell.getCellView();
                cellView.setTag(moreCell);
                moreCell.performUpdate(0,container,circleTopic);
                break;
            case 3:
                CircleTopicThreeImageCell threeImageCell = new CircleTopicThreeImageCell();
                threeImageCell.performCreate(0,container,circleTopic);
                cellView = threeImageCell.getCellView();
                cellView.setTag(cellView);
                threeImageCell.performUpdate(0,container,circleTopic);
                break;
            default:
                // Unknown types get an EmptyView with no topic data, made from the fragment's
                // context.
                cellView = new EmptyView(getContext());
                break;
        }

        return cellView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
