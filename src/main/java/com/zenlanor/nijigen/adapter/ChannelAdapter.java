/*
 * Builds the channel home list for a RecyclerView: an optional header row, then one section per
 * recommended channel, each drawn in a layout chosen from its channel ID. Data arrives through
 * updateData. Its channel list is used only to look up names, while its per-channel recommendation
 * pages drive the rows. Most sections host a nested RecommendAdapter, while page-type sections
 * fill three fixed slots directly. The change button posts a signed request for the channel's next
 * page through loadPage, and the response is written back either by rebinding the row or by
 * handing the page to the nested adapter. The more button opens the full channel screen through
 * the shared onClick.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.activity.ChannelContentActivity;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.bean.ChannelInfo;
import com.zenlanor.nijigen.bean.ChannelTotalInfo;
import com.zenlanor.nijigen.bean.ContentInfo;
import com.zenlanor.nijigen.bean.RecomendChannelInfo;
import com.zenlanor.nijigen.bean.RecomendItemInfo;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.zenlanor.nijigen.util.CountFormatter;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Adapter and shared click listener for every section's more button. Adapter position p holds the
 * section at recommendList index p - 1, because one slot at the top is reserved for the header.
 * onBindViewHolder, updatePage and loadPage all keep this offset.
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. Each
     * non-header code picks a holder class, and TYPE_PAGE is the only one that inflates
     * item_two_three_view instead of item_child_view.
     */
    private final int TYPE_HEADER = 0;  // 描述头部View的Type
    private final int TYPE_COMICS = 1;
    private final int TYPE_PAGE = 2;
    private final int TYPE_VIDEO = 3;
    private final int TYPE_FICTION = 4;
    private final int TYPE_COS = 5;

    /**
     * Full channel list from the last updateData; it is read only by getChannelName, to title the
     * screen opened from a more button.
     */
    private List<ChannelInfo> channelList;
    /**
     * One entry per section row, in display order. loadPage and updatePage replace the page of an
     * entry in place rather than swapping the entry.
     */
    private List<RecomendChannelInfo> recommendList;

    private Context context;

    /**
     * The same loader is passed to every nested RecommendAdapter created by the holders, so
     * section icons, slot pictures and child items all load through one instance.
     */
    private ImageLoader2 imageLoader;

    private LayoutInflater inflater;

    /**
     * Caller-supplied header. getItemViewType reports TYPE_HEADER only while this is non-null, and
     * the same instance is wrapped by HeaderViewHolder instead of being inflated.
     */
    private View headerView; // 头部View

    /**
     * Latest response given to updateData. loadPage writes refreshed pages back into its page
     * list, so it stays in step with recommendList.
     */
    private ChannelTotalInfo totalInfo;

    /**
     * Both lists start empty, so until updateData runs getItemCount reports a single item, the
     * header slot.
     */
    public ChannelAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        channelList = new ArrayList<>();
        recommendList = new ArrayList<>();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * 有头部时位置0为头部，其余位置按频道ID决定Item类型
     */
    @Override
    public int getItemViewType(int position) {

        // Channel IDs decide the type only when a header is set and position is above 0. IDs map
        // as 1 to comics, 2/6/8 to page, 3/5 to video, 7/9 to cos, and any other ID to fiction.
        // With no header, every position is reported as TYPE_COMICS.
        if (recommendList.size() == 0) {
            // 当列表为空时
            if (headerView != null) {
                // With no sections but a header, getItemCount is 1, so position 0 is the only
                // position asked for on this path.
                if (position == 0) {
                    return TYPE_HEADER;
                } else {
                    return TYPE_COMICS;
                }
            } else {
                return TYPE_COMICS;
            }
        } else {
            // 当列表不为空时
            if (headerView != null) {
                if (position == 0) {    // 显示头部View
                    return TYPE_HEADER;
                } else {
                    // Example: with a header and section IDs [1, 8, 3], position 1 reads index 0
                    // and returns TYPE_COMICS. Position 2 returns TYPE_PAGE and position 3 returns
                    // TYPE_VIDEO.
                    int id = recommendList.get(position - 1).getChannelId();
                    if (id == 1) {
                        return TYPE_COMICS;
                    } else {
                        if (id == 2 || id == 6 || id == 8) {
                            return TYPE_PAGE;
                        } else {
                            if (id == 3 || id == 5) {
                                return TYPE_VIDEO;
                            } else {
                                if (id == 7 || id == 9) {
                                    return TYPE_COS;
                                }
                            }
                        }
                    }
                    // Reached by every ID not matched above, such as 4 or any ID outside 1 to 9.
                    return TYPE_FICTION;
                }
            } else {
                return TYPE_COMICS;
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Comics, video, fiction and cos all inflate item_child_view. They differ only in how
        // their holder sets up the nested list and default styling.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;
        switch (viewType) {
            case TYPE_HEADER:
                // No inflation for the header: the holder wraps the view given to setHeaderView.
                viewHolder = new HeaderViewHolder(headerView);
                break;
            case TYPE_COMICS:
                itemView = inflater.inflate(R.layout.item_child_view, parent, false);
                viewHolder = new ComicsViewHolder(itemView);
                break;
            case TYPE_PAGE:
                itemView = inflater.inflate(R.layout.item_two_three_view, parent, false);
                viewHolder = new ContentViewHolder(itemView);
                break;
            case TYPE_VIDEO:
                itemView = inflater.inflate(R.layout.item_child_view, parent, false);
                viewHolder = new VideoViewHolder(itemView);
                break;
            case TYPE_FICTION:
                itemView = inflater.inflate(R.layout.item_child_view, parent, false);
                viewHolder = new FictionViewHolder(itemView);
                break;
            case TYPE_COS:
                itemView = inflater.inflate(R.layout.item_child_view, parent, false);
                viewHolder = new CosViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binding dispatches on holder class, not view type. Each branch reads its section at
        // position - 1 to step over the header slot.
        if (holder instanceof HeaderViewHolder) {
            // 头部无需绑定数据
        } else if (holder instanceof ComicsViewHolder) {
            String channelName = recommendList.get(position - 1).getChannelName();
            final int id = recommendList.get(position - 1).getChannelId();
            // Comics colors and more-button text are fixed in the holder constructor, so binding
            // only sets the icon, title, section data and listeners.
            imageLoader.load(R.drawable.comics).into(((ComicsViewHolder) holder).channelPic);
            ((ComicsViewHolder) holder).channelName.setText(channelName + "频道");
            ((ComicsViewHolder) holder).childAdapter.setChannelInfo(recommendList.get(position - 1));
            ((ComicsViewHolder) holder).moreButton.setTag(id);
            ((ComicsViewHolder) holder).moreButton.setOnClickListener(this);
            ((ComicsViewHolder) holder).changeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.comic_change, 0);
            ((ComicsViewHolder) holder).changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The final position parameter is captured by this listener. A tap fetches the
                    // next page for that section and pushes it into this holder's nested adapter.
                    loadPage(position - 1, ((ComicsViewHolder) holder).childAdapter);
                }
            });
        } else if (holder instanceof ContentViewHolder) {
            String channelName = recommendList.get(position - 1).getChannelName();
            final int id = recommendList.get(position - 1).getChannelId();
            ((ContentViewHolder) holder).channelName.setText(channelName + "频道");
            // Only IDs 2 and 8 get their own icon and colors here. ID 6 matches neither branch, so
            // its icon, text colors and drawables stay as the layout or an earlier bind of this
            // recycled holder set them.
            if (id == 2) {
                imageLoader.load(R.drawable.hand_painted).into(((ContentViewHolder) holder).channelPic);
                ((ContentViewHolder) holder).moreButton.setTextColor(context.getResources().getColor(R.color.hand_more));
                ((ContentViewHolder) holder).moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.hand_more, 0);
                ((ContentViewHolder) holder).changeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.hand_change, 0);
                ((ContentViewHolder) holder).changeButton.setTextColor(context.getResources().getColor(R.color.hand_more));
            } else if (id == 8) {
                imageLoader.load(R.drawable.water).into(((ContentViewHolder) holder).channelPic);
                ((ContentViewHolder) holder).moreButton.setTextColor(context.getResources().getColor(R.color.water_more));
                ((ContentViewHolder) holder).moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.water_more, 0);
                ((ContentViewHolder) holder).changeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.water_change, 0);
                ((ContentViewHolder) holder).changeButton.setTextColor(context.getResources().getColor(R.color.water_more));
            }
            // getSize is the item count of the current page and picks how many of the three slots
            // are filled. Only sizes 0 to 3 match a branch.
            int showSize = recommendList.get(position - 1).getPage().getSize();
            final List<ContentInfo> contentList = recommendList.get(position - 1).getPage().getList();
            // Each branch reads contentList indices 0 to showSize - 1 directly, so the list must
            // hold at least showSize items. Ups and comment counts must be numeric strings,
            // because Long.parseLong throws NumberFormatException otherwise and nothing here
            // catches it.
            if (showSize == 3) {
                ((ContentViewHolder) holder).contentLayout1.setVisibility(View.VISIBLE);
                ((ContentViewHolder) holder).contentLayout2.setVisibility(View.VISIBLE);
                ((ContentViewHolder) holder).contentLayout3.setVisibility(View.VISIBLE);
                // Each slot shows the default image while loading and on failure, center-cropped
                // into the rounded view.
                imageLoader.load(contentList.get(0).getTitleImg()).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((ContentViewHolder) holder).contentPic1);
                imageLoader.load(contentList.get(1).getTitleImg()).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((ContentViewHolder) holder).contentPic2);
                imageLoader.load(contentList.get(2).getTitleImg()).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((ContentViewHolder) holder).contentPic3);
                ((ContentViewHolder) holder).upCount1.setText(CountFormatter.format(Long.parseLong(contentList.get(0).getUps())));
                ((ContentViewHolder) holder).upCount2.setText(CountFormatter.format(Long.parseLong(contentList.get(1).getUps())));
                ((ContentViewHolder) holder).upCount3.setText(CountFormatter.format(Long.parseLong(contentList.get(2).getUps())));
                ((ContentViewHolder) holder).commentCount1.setText(CountFormatter.format(Long.parseLong(contentList.get(0).getComments())));
                ((ContentViewHolder) holder).commentCount2.setText(CountFormatter.format(Long.parseLong(contentList.get(1).getComments())));
                ((ContentViewHolder) holder).commentCount3.setText(CountFormatter.format(Long.parseLong(contentList.get(2).getComments())));
                ((ContentViewHolder) holder).contentTitle1.setText(contentList.get(0).getTitle());
                ((ContentViewHolder) holder).contentTitle2.setText(contentList.get(1).getTitle());
                ((ContentViewHolder) holder).contentTitle3.setText(contentList.get(2).getTitle());
            } else if (showSize == 2) {
                ((ContentViewHolder) holder).contentLayout1.setVisibility(View.VISIBLE);
                ((ContentViewHolder) holder).contentLayout2.setVisibility(View.VISIBLE);
                ((ContentViewHolder) holder).contentLayout3.setVisibility(View.VISIBLE);
                // Two-item page: slot 3 is made visible with the others, then hidden at the end of
                // this branch. INVISIBLE keeps its layout space, so the row keeps the height of
                // three items.
                imageLoader.load(contentList.get(0).getTitleImg()).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((ContentViewHolder) holder).contentPic1);
                imageLoader.load(contentList.get(1).getTitleImg()).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((ContentViewHolder) holder).contentPic2);
                ((ContentViewHolder) holder).upCount1.setText(CountFormatter.format(Long.parseLong(contentList.get(0).getUps())));
                ((ContentViewHolder) holder).upCount2.setText(CountFormatter.format(Long.parseLong(contentList.get(1).getUps())));
                ((ContentViewHolder) holder).commentCount1.setText(CountFormatter.format(Long.parseLong(contentList.get(0).getComments())));
                ((ContentViewHolder) holder).commentCount2.setText(CountFormatter.format(Long.parseLong(contentList.get(1).getComments())));
                ((ContentViewHolder) holder).contentTitle1.setText(contentList.get(0).getTitle());
                ((ContentViewHolder) holder).contentTitle2.setText(contentList.get(1).getTitle());
                ((ContentViewHolder) holder).contentLayout3.setVisibility(View.INVISIBLE);
            } else if (showSize == 1) {
                ((ContentViewHolder) holder).contentLayout1.setVisibility(View.VISIBLE);
                ((ContentViewHolder) holder).contentLayout2.setVisibility(View.VISIBLE);
                ((ContentViewHolder) holder).contentLayout3.setVisibility(View.VISIBLE);
                // One-item page: only slot 1 is filled, and slots 2 and 3 end INVISIBLE while
                // keeping their space.
                imageLoader.load(contentList.get(0).getTitleImg()).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((ContentViewHolder) holder).contentPic1);
                ((ContentViewHolder) holder).upCount1.setText(CountFormatter.format(Long.parseLong(contentList.get(0).getUps())));
                ((ContentViewHolder) holder).commentCount1.setText(CountFormatter.format(Long.parseLong(contentList.get(0).getComments())));
                ((ContentViewHolder) holder).contentTitle1.setText(contentList.get(0).getTitle());
                ((ContentViewHolder) holder).contentLayout2.setVisibility(View.INVISIBLE);
                ((ContentViewHolder) holder).contentLayout3.setVisibility(View.INVISIBLE);
            } else if (showSize == 0) {
                ((ContentViewHolder) holder).contentLayout1.setVisibility(View.INVISIBLE);
                ((ContentViewHolder) holder).contentLayout2.setVisibility(View.INVISIBLE);
                ((ContentViewHolder) holder).contentLayout3.setVisibility(View.INVISIBLE);
            }
            ((ContentViewHolder) holder).moreButton.setText("更多" + channelName + "内容");
            ((ContentViewHolder) holder).moreButton.setTag(id);
            ((ContentViewHolder) holder).moreButton.setOnClickListener(this);
            ((ContentViewHolder) holder).changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ContentViewHolder never assigns childAdapter, so null is passed here. For
                    // channels 2, 6 and 8, the success path in loadPage calls updatePage and does
                    // not use the adapter.
                    loadPage(position - 1, ((ContentViewHolder) holder).childAdapter);
                }
            });
            ((ContentViewHolder) holder).contentLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each slot opens the post screen for its item from contentList as captured at
                    // this bind. After a page refresh, notifyItemChanged rebinds the row and
                    // installs listeners for the new list.
                    PostsContentActivity.start(context, contentList.get(0).getContentId());
                }
            });
            ((ContentViewHolder) holder).contentLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostsContentActivity.start(context, contentList.get(1).getContentId());
                }
            });
            ((ContentViewHolder) holder).contentLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Invisible views receive no touch events, so on a shorter page a hidden slot
                    // 3 never reaches this listener.
                    PostsContentActivity.start(context, contentList.get(2).getContentId());
                }
            });
        } else if (holder instanceof VideoViewHolder) {
            // ID 3 gets the video style. Any other ID routed here, which getItemViewType limits to
            // 5, gets the dubbing style. Both branches use the video change drawable.
            final int id = recommendList.get(position - 1).getChannelId();
            String channelName = recommendList.get(position - 1).getChannelName();
            if (id == 3) {
                imageLoader.load(R.drawable.video).into(((VideoViewHolder) holder).channelPic);
                ((VideoViewHolder) holder).changeButton.setTextColor(ContextCompat.getColor(context, R.color.video_more));
                ((VideoViewHolder) holder).moreButton.setTextColor(ContextCompat.getColor(context, R.color.video_more));
                ((VideoViewHolder) holder).moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.video_more, 0);
                ((VideoViewHolder) holder).childAdapter.setChannelInfo(recommendList.get(position - 1));
                ((VideoViewHolder) holder).changeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.video_change, 0);
            } else {
                imageLoader.load(R.drawable.dubbing).into(((VideoViewHolder) holder).channelPic);
                ((VideoViewHolder) holder).moreButton.setTextColor(context.getResources().getColor(R.color.dubbing_more));
                ((VideoViewHolder) holder).moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.dubbing_more, 0);
                ((VideoViewHolder) holder).childAdapter.setChannelInfo(recommendList.get(position - 1));
                ((VideoViewHolder) holder).changeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.video_change, 0);
                ((VideoViewHolder) holder).changeButton.setTextColor(context.getResources().getColor(R.color.dubbing_more));
            }
            ((VideoViewHolder) holder).channelName.setText(channelName + "频道");
            ((VideoViewHolder) holder).moreButton.setText("更多" + channelName + "内容");
            ((VideoViewHolder) holder).moreButton.setTag(id);
            ((VideoViewHolder) holder).moreButton.setOnClickListener(this);
            ((VideoViewHolder) holder).changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPage(position - 1, ((VideoViewHolder) holder).childAdapter);
                }
            });
        } else if (holder instanceof FictionViewHolder) {
            String channelName = recommendList.get(position - 1).getChannelName();
            final int id = recommendList.get(position - 1).getChannelId();
            // Fiction holds 4 and every unlisted ID, so they all show the same fiction icon. The
            // more button's text and color come from the constructor.
            imageLoader.load(R.drawable.fiction).into(((FictionViewHolder) holder).channelPic);
            ((FictionViewHolder) holder).channelName.setText(channelName + "频道");
            ((FictionViewHolder) holder).childAdapter.setChannelInfo(recommendList.get(position - 1));
            ((FictionViewHolder) holder).moreButton.setTag(id);
            ((FictionViewHolder) holder).moreButton.setOnClickListener(this);
            ((FictionViewHolder) holder).changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPage(position - 1, ((FictionViewHolder) holder).childAdapter);
                }
            });
        } else if (holder instanceof CosViewHolder) {
            String channelName = recommendList.get(position - 1).getChannelName();
            final int id = recommendList.get(position - 1).getChannelId();
            // ID 7 uses the cos style, and anything else here (9 by getItemViewType) uses the
            // mengmei style. Both branches set every color and drawable, so a recycled holder
            // never keeps the other channel's look.
            if (id == 7) {
                imageLoader.load(R.drawable.cos).into(((CosViewHolder) holder).channelPic);
                ((CosViewHolder) holder).childAdapter.setChannelInfo(recommendList.get(position - 1));
                ((CosViewHolder) holder).changeButton.setTextColor(ContextCompat.getColor(context, R.color.cos_more));
                ((CosViewHolder) holder).changeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.cos_change, 0);
                ((CosViewHolder) holder).moreButton.setTextColor(context.getResources().getColor(R.color.cos_more));
                ((CosViewHolder) holder).moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.cos_more, 0);
            } else {
                imageLoader.load(R.drawable.mengmei).into(((CosViewHolder) holder).channelPic);
                ((CosViewHolder) holder).childAdapter.setChannelInfo(recommendList.get(position - 1));
                ((CosViewHolder) holder).changeButton.setTextColor(ContextCompat.getColor(context, R.color.mengmei_more));
                ((CosViewHolder) holder).changeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mengmei_change, 0);
                ((CosViewHolder) holder).moreButton.setTextColor(context.getResources().getColor(R.color.mengmei_more));
                ((CosViewHolder) holder).moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mengmei_more, 0);
            }
            ((CosViewHolder) holder).channelName.setText(channelName + "频道");
            ((CosViewHolder) holder).moreButton.setText("更多" + channelName + "内容");
            ((CosViewHolder) holder).moreButton.setTag(id);
            ((CosViewHolder) holder).moreButton.setOnClickListener(this);
            ((CosViewHolder) holder).changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPage(position - 1, ((CosViewHolder) holder).childAdapter);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One slot is reserved for the header on top of one per section, whether or not a header
        // view was set. Example: three sections give four items.
        return recommendList.size() + 1;
    }

    @Override
    public void onClick(View v) {
        // The tag is the channel ID stored during bind. IDs 1 to 9 open the channel screen titled
        // with the name from channelList, and any other ID does nothing. A view whose tag is null
        // or not an Integer fails the cast to int.
        switch ((int) v.getTag()) {
            case 1:
                ChannelContentActivity.start(context, getChannelName(1), 1);
                break;
            case 2:
                ChannelContentActivity.start(context, getChannelName(2), 2);
                break;
            case 3:
                ChannelContentActivity.start(context, getChannelName(3), 3);
                break;
            case 4:
                ChannelContentActivity.start(context, getChannelName(4), 4);
                break;
            case 5:
                ChannelContentActivity.start(context, getChannelName(5), 5);
                break;
            case 6:
                ChannelContentActivity.start(context, getChannelName(6), 6);
                break;
            case 7:
                ChannelContentActivity.start(context, getChannelName(7), 7);
                break;
            case 8:
                ChannelContentActivity.start(context, getChannelName(8), 8);
                break;
            case 9:
                ChannelContentActivity.start(context, getChannelName(9), 9);
                break;
            default:
                break;
        }
    }

    private int getDataPosition(RecyclerView.ViewHolder holder) {
        // Converts a layout position to a recommendList index: minus one when a header exists,
        // unchanged without one.
        int position = holder.getLayoutPosition();
        return headerView == null ? position : position - 1;
    }

    /**
     * Wraps the caller's header view; no data is bound to it.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            if (itemView == headerView) {
            }
        }
    }

    public class ComicsViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private RecommendAdapter childAdapter;
        private ImageView channelPic;
        private TextView channelName;
        private TextView changeButton;
        private TextView moreButton;

        /**
         * Only channel 1 maps to this type, so the more-button text, colors and icon are set once
         * here rather than on each bind. Its child items lay out in a three-column grid.
         */
        public ComicsViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_child_view);
            // Three columns per row in the nested comics grid.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            childAdapter = new RecommendAdapter(context, imageLoader);
            recyclerView.setAdapter(childAdapter);
            channelPic = (ImageView) itemView.findViewById(R.id.iv_channel_pic);
            channelName = (TextView) itemView.findViewById(R.id.tv_channel_name);
            changeButton = (TextView) itemView.findViewById(R.id.tv_change);
            changeButton.setTextColor(ContextCompat.getColor(context, R.color.comics_more));
            moreButton = (TextView) itemView.findViewById(R.id.tv_more);
            moreButton.setText("更多漫画内容");
            moreButton.setTextColor(ContextCompat.getColor(context, R.color.comics_more));
            moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.comics_more, 0);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private RecommendAdapter childAdapter;
        private ImageView channelPic;
        private TextView channelName;
        private TextView changeButton;
        private TextView moreButton;

        /**
         * IDs 3 and 5 share this holder, so all channel-specific styling is applied in
         * onBindViewHolder. Only the two-column grid is set up here.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_child_view);
            childAdapter = new RecommendAdapter(context, imageLoader);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            recyclerView.setAdapter(childAdapter);
            channelPic = (ImageView) itemView.findViewById(R.id.iv_channel_pic);
            channelName = (TextView) itemView.findViewById(R.id.tv_channel_name);
            changeButton = (TextView) itemView.findViewById(R.id.tv_change);
            moreButton = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    public class FictionViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private RecommendAdapter childAdapter;
        private ImageView channelPic;
        private TextView channelName;
        private TextView changeButton;
        private TextView moreButton;

        /**
         * The nested list is a single vertical column, and the fiction more button is styled once
         * here because every fiction section looks the same.
         */
        public FictionViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_child_view);
            childAdapter = new RecommendAdapter(context, imageLoader);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(childAdapter);
            channelPic = (ImageView) itemView.findViewById(R.id.iv_channel_pic);
            channelName = (TextView) itemView.findViewById(R.id.tv_channel_name);
            changeButton = (TextView) itemView.findViewById(R.id.tv_change);
            moreButton = (TextView) itemView.findViewById(R.id.tv_more);
            moreButton.setText("更多小说内容");
            moreButton.setTextColor(context.getResources().getColor(R.color.fiction_more));
            moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fiction_more, 0);
        }
    }

    public class CosViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private RecommendAdapter childAdapter;
        private ImageView channelPic;
        private TextView channelName;
        private TextView changeButton;
        private TextView moreButton;

        /**
         * Two-column grid. The cos styling set here is the default, and binding overrides it for
         * ID 9.
         */
        public CosViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_child_view);
            childAdapter = new RecommendAdapter(context, imageLoader);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            recyclerView.setAdapter(childAdapter);
            channelPic = (ImageView) itemView.findViewById(R.id.iv_channel_pic);
            channelName = (TextView) itemView.findViewById(R.id.tv_channel_name);
            changeButton = (TextView) itemView.findViewById(R.id.tv_change);
            changeButton.setTextColor(ContextCompat.getColor(context, R.color.cos_more));
            moreButton = (TextView) itemView.findViewById(R.id.tv_more);
            moreButton.setText("更多COS内容");
            moreButton.setTextColor(ContextCompat.getColor(context, R.color.cos_more));
            moreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.cos_more, 0);
        }
    }

    /**
     * Page-type sections use three fixed item slots instead of a nested list. Each slot's layout,
     * picture, up count, comment count and title share the slot number 1, 2 or 3.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {

        private RecommendAdapter childAdapter;

        private RelativeLayout contentLayout1;
        private RelativeLayout contentLayout2;
        private RelativeLayout contentLayout3;

        private ImageView channelPic;
        private TextView channelName;
        private TextView changeButton;

        private RoundedImageView contentPic1;
        private RoundedImageView contentPic2;
        private RoundedImageView contentPic3;

        private TextView upCount1;
        private TextView upCount2;
        private TextView upCount3;

        private TextView commentCount1;
        private TextView commentCount2;
        private TextView commentCount3;

        private TextView contentTitle1;
        private TextView contentTitle2;
        private TextView contentTitle3;

        private RelativeLayout statusLayout1;
        private RelativeLayout statusLayout2;
        private RelativeLayout statusLayout3;

        private TextView moreButton;

        public ContentViewHolder(View itemView) {
            super(itemView);
            channelPic = (ImageView) itemView.findViewById(R.id.iv_channel_pic);
            contentLayout1 = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            contentLayout2 = (RelativeLayout) itemView.findViewById(R.id.rl_content2);
            contentLayout3 = (RelativeLayout) itemView.findViewById(R.id.rl_content3);
            channelName = (TextView) itemView.findViewById(R.id.tv_channel_name);
            changeButton = (TextView) itemView.findViewById(R.id.tv_change);
            contentPic1 = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic);
            contentPic2 = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic2);
            contentPic3 = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic3);
            upCount1 = (TextView) itemView.findViewById(R.id.tv_up);
            upCount2 = (TextView) itemView.findViewById(R.id.tv_up2);
            upCount3 = (TextView) itemView.findViewById(R.id.tv_up3);
            commentCount1 = (TextView) itemView.findViewById(R.id.tv_comment);
            commentCount2 = (TextView) itemView.findViewById(R.id.tv_comment2);
            commentCount3 = (TextView) itemView.findViewById(R.id.tv_comment3);
            contentTitle1 = (TextView) itemView.findViewById(R.id.tv_content_name);
            contentTitle2 = (TextView) itemView.findViewById(R.id.tv_content_name2);
            contentTitle3 = (TextView) itemView.findViewById(R.id.tv_content_name3);
            statusLayout1 = (RelativeLayout) itemView.findViewById(R.id.rl_content_status1);
            statusLayout2 = (RelativeLayout) itemView.findViewById(R.id.rl_content_status2);
            statusLayout3 = (RelativeLayout) itemView.findViewById(R.id.rl_content_status3);
            moreButton = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    /**
     * 更新全部数据
     */
    public void updateData(ChannelTotalInfo totalInfo) {
        // Keeps the response so loadPage can write refreshed pages into it. The previous lists are
        // cleared, then the fields take the lists the response returns.
        this.totalInfo = totalInfo;
        channelList.clear();
        recommendList.clear();
        channelList = this.totalInfo.getChannellist();
        recommendList = this.totalInfo.getPagelist();
        // Rebinds every row, including the header slot, because the section count and types may
        // all have changed.
        notifyDataSetChanged();
    }

    /**
     * 更新一页数据
     */
    public void updatePage(int position, RecomendItemInfo pageInfo) {
        // Replaces the section's page in place, then refreshes the row one below the data index to
        // skip the header. Example: index 2 refreshes adapter position 3, whose rebind redraws its
        // slots from the new page.
        recommendList.get(position).setPage(pageInfo);
        this.notifyItemChanged(position + 1);
    }

    /**
     * Called from a section's change button with that section's recommendList index. The nested
     * adapter is only used for sections that are not page-type.
     */
    private void loadPage(final int position, final RecommendAdapter adapter) {
        try {
            // Asks for the page after the current one, wrapping to 1 after the last, so repeated
            // taps cycle through the channel's pages.
            int pageNum = nextPageNum(recommendList.get(position).getPage());
            // Request body: page number, the current page size and the channel ID, serialized by
            // org.json.
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", pageNum);
            params.put("pageSize", recommendList.get(position).getPage().getPageSize());
            params.put("channelId", recommendList.get(position).getChannelId());
            JSONObject jsonObject = new JSONObject(params);
            // 签名 = 摘要(appId + appSecret + 请求JSON)
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
            // POSTs with caching disabled so each tap fetches fresh data. The signature goes in
            // the sign header and the JSON is the body. position is resolved against recommendList
            // again when the response arrives.
            OkGo.post(ApiEndpoints.getContentListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<RecomendItemInfo>>(context) {
                        @Override
                        public void onSuccess(LzyResponse<RecomendItemInfo> lzyResponse, Call call, Response response) {
                            // Page-type channels 2, 6 and 8 have no nested adapter, so updatePage
                            // rebinds the whole row. Other channels store the page in both
                            // totalInfo and recommendList and hand the section to the nested
                            // adapter, which redraws only the inner list.
                            final RecomendItemInfo resInfo = lzyResponse.data;
                            int id = recommendList.get(position).getChannelId();
                            if (id == 2 || id == 6 || id == 8) {
                                updatePage(position, resInfo);
                            } else {
                                totalInfo.getPagelist().get(position).setPage(resInfo);
                                recommendList.get(position).setPage(resInfo);
                                adapter.setChannelInfo(recommendList.get(position));
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Failure handling is left to ResponseCallback. No adapter state
                            // changes, so the section keeps showing its current page.
                            super.onError(call, response, e);
                        }
                    });
        } catch (Exception e) {
            // Any exception while building the request, such as an index outside recommendList, is
            // printed and the tap has no effect.
            e.printStackTrace();
        }
    }

    /**
     * Example: pageNum 2 of 3 pages gives 3. pageNum 3 of 3 gives 1, and so does any page whose
     * page count is 0.
     */
    public int nextPageNum(RecomendItemInfo page) {
        int nextPageNo = 1;
        int currentPageNo = page.getPageNum();
        if (currentPageNo + 1 <= page.getPages()) {
            nextPageNo = currentPageNo + 1;
        }
        return nextPageNo;
    }

    /**
     * Linear search of channelList by ID that returns the first match's name. It returns an empty
     * string when no channel has that ID, as before updateData runs.
     */
    private String getChannelName(int channelId) {
        for (ChannelInfo channel : channelList) {
            if (channel.getChannelId() == channelId) {
                return channel.getChannelName();
            }
        }
        return "";
    }

}
