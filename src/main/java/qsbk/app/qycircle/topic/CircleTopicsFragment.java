/*
 * Pages through posts from the hot topics, under a header with three links: topic categories, the
 * weekly recommendations and the topic ranking. The header is built by createHeaderView, and every
 * link opens its screen from the host activity.
 */
package qsbk.app.qycircle.topic;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.qycircle.base.CircleListFragment;

/**
 * Circle posts from the hot topics, under links to the topic categories, the weekly topics and
 * the topic ladder.
 */
public class CircleTopicsFragment extends CircleListFragment {

    @Override
    protected String getUrl(int page) {
        // The page number is the only value put into the feed URL.
        return String.format(Constants.CIRCLE_TOPIC_ARTICLE_FEED, page);
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with its parent but not attached, so the list can add it as a header.
        View header = inflater.inflate(R.layout.layout_circle_topics_header, parent, false);
        header.findViewById(R.id.topic_categories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleTopicCategoriesActivity.launch(getActivity());
            }
        });
        header.findViewById(R.id.topic_weekly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleTopicRecommendActivity.launch(getActivity());
            }
        });
        header.findViewById(R.id.topic_rank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ranking is opened with a plain intent, where the other two links use their
                // screens' launch helpers.
                startActivity(new Intent(getActivity(), TopicTopActivity.class));
            }
        });
        return header;
    }
}
