/*
 * Runs the AI chat screen: typed text or a tapped suggested question goes to
 * ChatViewModel.sendMessage, and the view model's LiveData message list drives MessageAdapter and
 * scrolls the page to the bottom. AI replies are turned from markdown into HTML with commonmark
 * and shown with Html.fromHtml. Finished replies offer copy and reload buttons that call back into
 * the activity through OnAiMessagePositionClick. The three suggested questions start from string
 * resources and are swapped when updataView gets a successful result for refreshQuestionCode,
 * which hands the redraw to a main-looper Handler.
 */
package com.zensatix.fd170.ai;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.util.Collection;
import java.util.List;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class ZensaTixAIChatActivity extends BaseActivity {
    private String TAG = ZensaTixAIChatActivity.class.getSimpleName();
    private EditText etInput;
    private MessageAdapter adapter;
    private ChatViewModel viewModel;
    private AiChatPresenter aiChatPresenter;
    private TextView tv_ai_question1;
    private TextView tv_ai_question2;
    private TextView tv_ai_question3;

    /**
     * Holds the unprefixed text of the three suggested questions; a tap sends this exact text,
     * while the TextViews show it with a "1. " to "3. " prefix.
     */
    private String[] aiQuestion = new String[3];
    /**
     * Action ids passed to the presenter calls; updataView tells results apart by comparing
     * actionId with them, and refreshQuestionCode is also reused as the Handler message code.
     */
    private final int getTokenCode = 100011;
    private final int refreshQuestionCode = 100012;
    /**
     * Bound to the main looper, so the question TextViews are written on the UI thread whichever
     * thread updataView runs on; it only redraws from aiQuestion, which updataView fills before
     * sending the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull android.os.Message msg) {
            if (msg.what == refreshQuestionCode) {
                tv_ai_question1.setText("1. " + aiQuestion[0]);
                tv_ai_question2.setText("2. " + aiQuestion[1]);
                tv_ai_question3.setText("3. " + aiQuestion[2]);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ai_message);
        aiChatPresenter = new AiChatPresenter(this, this);
        // initView must come first, because initData writes tv_ai_question1 to tv_ai_question3,
        // which stay null until initView looks them up.
        initView();
        initData();
    }

    private void initData() {
        aiChatPresenter.getAiToken(getTokenCode);
        // Defaults from string resources; they stay on screen until a question refresh succeeds.
        aiQuestion[0] = getResources().getString(R.string.ai_usage_question1);
        aiQuestion[1] = getResources().getString(R.string.ai_usage_question2);
        aiQuestion[2] = getResources().getString(R.string.ai_usage_question3);
        tv_ai_question1.setText("1. " + aiQuestion[0]);
        tv_ai_question2.setText("2. " + aiQuestion[1]);
        tv_ai_question3.setText("3. " + aiQuestion[2]);
    }

    private void initView() {
        findViewById(R.id.head_left_iv).setOnClickListener(this);
        TextView title = findViewById(R.id.head_title_tv);
        title.setText("");

        TextView help = findViewById(R.id.head_right_tv);
        help.setVisibility(View.VISIBLE);
        help.setText(R.string.ai_usage_guide);
        help.setOnClickListener(this);
        help.setTextColor(getResources().getColor(R.color.text_color_dark, null));

        NestedScrollView nestedScrollView = findViewById(R.id.ai_scroll_view);

        viewModel = new ViewModelProvider(this).get(ChatViewModel.class);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        etInput = findViewById(R.id.etInput);
        findViewById(R.id.btnSend).setOnClickListener(this);

        tv_ai_question1 = findViewById(R.id.tv_ai_question1);
        tv_ai_question1.setOnClickListener(this);
        tv_ai_question2 = findViewById(R.id.tv_ai_question2);
        tv_ai_question2.setOnClickListener(this);
        tv_ai_question3 = findViewById(R.id.tv_ai_question3);
        tv_ai_question3.setOnClickListener(this);
        findViewById(R.id.tv_ai_question_change).setOnClickListener(this);

        adapter = new MessageAdapter(this);
        // The adapter stores this listener and calls it from row buttons: reload forwards the
        // row's adapter position to syncMessage, and copy forwards the reply text.
        adapter.setOnAiMessagePositionClickListener(new MessageAdapter.OnAiMessagePositionClick() {
            @Override
            public void aiLoadOnClick(int position) {
                viewModel.syncMessage(position, ZensaTixAIChatActivity.this);
            }

            @Override
            public void aiCopyOnClick(String content) {
                // Puts the whole reply text on the clipboard as a plain-text clip and confirms
                // with a long toast.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", content);
                cm.setPrimaryClip(clip);
                Toast.makeText(ZensaTixAIChatActivity.this , ZensaTixAIChatActivity.this.getText(R.string.ai_copy_note), Toast.LENGTH_LONG).show();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Each emission replaces the adapter's whole list; the scroll is posted so it runs after
        // the pending layout of the new rows and reaches the new bottom.
        viewModel.getMessages().observe(this, messages -> {
            adapter.setMessages(messages);
            if (messages.size() >= 1) {
                nestedScrollView.post(() -> nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN));
            }
        });

        viewModel.getIsLoading().observe(this, isLoading -> {
        });
    }

    @Override
    public void onClick(View view) {
        // Every branch is gated by CommonUtils.isFastDoubleClick, so a quick second tap is dropped
        // instead of sending or opening twice.
        int viewId = view.getId();
        if (viewId == R.id.btnSend) {
            if (!CommonUtils.isFastDoubleClick()) {
                // Input is trimmed, so text of only spaces is ignored and left in the field; sent
                // text has its surrounding whitespace removed.
                String text = etInput.getText().toString().trim();
                if (!text.isEmpty()) {
                    viewModel.sendMessage(text, ZensaTixAIChatActivity.this);
                    etInput.setText("");
                }
            }
        } else if (viewId == R.id.head_left_iv) {
            if (!CommonUtils.isFastDoubleClick()) {
                finish();
            }
        } else if (viewId == R.id.head_right_tv) {
            if (!CommonUtils.isFastDoubleClick()) {
                Intent intent = new Intent(this, AiUsageGuideActivity.class);
                startActivity(intent);
            }
        } else if (viewId == R.id.tv_ai_question1) {
            if (!CommonUtils.isFastDoubleClick()) {
                // Sends the unprefixed question text, not the numbered label shown, and clears the
                // input field as a typed send does; the other two questions work the same way.
                String text = aiQuestion[0];
                if (!text.isEmpty()) {
                    viewModel.sendMessage(text, ZensaTixAIChatActivity.this);
                    etInput.setText("");
                }
            }
        } else if (viewId == R.id.tv_ai_question2) {
            if (!CommonUtils.isFastDoubleClick()) {
                String text = aiQuestion[1];
                if (!text.isEmpty()) {
                    viewModel.sendMessage(text, ZensaTixAIChatActivity.this);
                    etInput.setText("");
                }
            }
        } else if (viewId == R.id.tv_ai_question3) {
            if (!CommonUtils.isFastDoubleClick()) {
                String text = aiQuestion[2];
                if (!text.isEmpty()) {
                    viewModel.sendMessage(text, ZensaTixAIChatActivity.this);
                    etInput.setText("");
                }
            }
        } else if (viewId == R.id.tv_ai_question_change) {
            if (!CommonUtils.isFastDoubleClick()) {
                // Only starts the request; the new questions come back later through updataView
                // with this same action id.
                aiChatPresenter.refreshHealthQuestion(refreshQuestionCode);
            }
        }
    }

    @Override
    public void showLoading(int actionId, Object... params) {

    }

    @Override
    public void hideLoading(int actionId, Object... params) {

    }

    @Override
    public void updataView(int actionId, long errCode, BaseInfo data, Collection<? extends BaseInfo> dataList, Object... params) {
        // Other action ids and failed codes are ignored, so the current questions stay on screen.
        if (actionId == refreshQuestionCode && errCode == StateCode.HTTP_REQUEST_SUCCESS) {
            // The cast works only when the caller passed a String[] as the varargs array itself;
            // separate string arguments would arrive as an Object[].
            String[] aiAboutHealth = (String[]) params;
            // Fewer than three entries leaves the old questions untouched, and entries past the
            // third are ignored.
            if (aiAboutHealth != null && aiAboutHealth.length >= 3) {
                aiQuestion[0] = aiAboutHealth[0];
                aiQuestion[1] = aiAboutHealth[1];
                aiQuestion[2] = aiAboutHealth[2];
                mHandler.sendEmptyMessage(refreshQuestionCode);
            }
        }
    }

    // Adapter
    private static class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
        private Context mContext;
        private List<Message> messages;
        /**
         * Built once per adapter and reused for every bind instead of per message.
         */
        private Parser parser = Parser.builder().build();
        private HtmlRenderer renderer = HtmlRenderer.builder().build();

        public MessageAdapter(Context context) {
            mContext = context;
        }

        /**
         * Keeps the given list reference and redraws every row; until the first call messages is
         * null and getItemCount reports 0.
         */
        public void setMessages(List<Message> messages) {
            this.messages = messages;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_message_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each row holds both a user bubble and an AI block, and binding shows one and hides
            // the other based on message.isFromUser.
            Message message = messages.get(position);
            if (message.isFromUser()) {
                holder.tvMessage.setVisibility(View.VISIBLE);
                holder.tvMessage.setText(message.getQuestion());
                holder.rlAiMessage.setVisibility(View.GONE);
            } else {
                // recycled holders may still show a user message
                holder.tvMessage.setVisibility(View.GONE);
                holder.rlAiMessage.setVisibility(View.VISIBLE);
                // Html.fromHtml with a flags argument needs API 24 (N); older devices show the raw
                // content, markdown marks included.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String content = message.getContent();
                    // Replies containing the ai_chat_error_answer string get every newline turned
                    // into a line break, and the think/final_answer markers are replaced wherever
                    // they occur.
                    if(content.contains(mContext.getString(R.string.ai_chat_error_answer))){
                        String markdown = content.replace("\n", "<br/>").replace("think:", "思考：").replace("final_answer:", "<br/>结果：");

                        // The <br/> tags pass through commonmark as inline HTML and become line
                        // breaks in Html.fromHtml.
                        String htmlContent = renderer.render(parser.parse(markdown));
                        holder.tvAiMessage.setText(Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        // Normal replies break only on blank lines and on markers that sit on
                        // their own lines, and commonmark joins single newlines into one
                        // paragraph. Example: "think:\nA\nfinal_answer:\nB" becomes
                        // "思考：<br/>A<br/>结果：<br/>B" before rendering.
                        String markdown = content.replace("\n\n", "<br/><br/>")
                                .replace("think:\n", "思考：<br/>")
                                .replace("\nfinal_answer:\n", "<br/>结果：<br/>");

                        String htmlContent = renderer.render(parser.parse(markdown));
                        holder.tvAiMessage.setText(Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_COMPACT));
                    }
                } else {
                    holder.tvAiMessage.setText(message.getContent());
                }

                // While a reply is still loading, copy and reload are hidden, so they can't be
                // tapped until it is done.
                if (message.isLoading()) {
                    holder.img_other_copy.setVisibility(View.GONE);
                    holder.img_other_load.setVisibility(View.GONE);
                } else {
                    holder.img_other_copy.setVisibility(View.VISIBLE);
                    holder.img_other_load.setVisibility(View.VISIBLE);
                }

                // Listeners are reattached on every bind; copy reads the content of the message
                // bound to this row at the time of the click.
                holder.img_other_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            if (null != onAiMessagePositionClick) {
                                onAiMessagePositionClick.aiCopyOnClick(message.getContent());
                            }
                        }
                    }
                });

                holder.img_other_load.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            if (null != onAiMessagePositionClick) {
                                // The position is read at click time instead of being captured at
                                // bind, so it stays correct if rows have moved since.
                                onAiMessagePositionClick.aiLoadOnClick(holder.getAbsoluteAdapterPosition());
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return messages == null ? 0 : messages.size();
        }

        /**
         * Caches the row's views from act_message_item once per holder, so binding doesn't search
         * the layout again.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvMessage;
            TextView tvAiMessage;

            ImageView img_other_copy;
            ImageView img_other_load;
            RelativeLayout rlAiMessage;

            ViewHolder(View itemView) {
                super(itemView);
                tvMessage = itemView.findViewById(R.id.tvMessage);
                tvAiMessage = itemView.findViewById(R.id.tvAiMessage);
                rlAiMessage = itemView.findViewById(R.id.rl_ai_message);

                img_other_copy = itemView.findViewById(R.id.img_other_copy);
                img_other_load = itemView.findViewById(R.id.img_other_load);
            }
        }

        private OnAiMessagePositionClick onAiMessagePositionClick;

        public void setOnAiMessagePositionClickListener(OnAiMessagePositionClick listener) {
            onAiMessagePositionClick = listener;
        }

        /**
         * aiLoadOnClick receives the row's current adapter position; aiCopyOnClick receives the
         * reply's raw content, not the rendered HTML.
         */
        public interface OnAiMessagePositionClick {
            void aiLoadOnClick(int adapterPosition);

            void aiCopyOnClick(String answer);
        }
    }
}
