/*
 * Hosts the card-editing list. It loads the saved card order and visibility strings from shared
 * preferences, turns them into integer lists for EditCardAdapter, and attaches an ItemTouchHelper
 * driven by ItemTouchCallBack. A drag starts when the adapter reports a touch on a row's handle
 * through startDragItem. After setup, the adapter and the callback read and write the same two
 * preference keys directly, not this activity's lists.
 */
package com.zensatix.common.function.editcard;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import java.util.ArrayList;
import java.util.List;

public class EditCardActivity extends BaseActivity implements startDragListener, EditCardAdapter.OnItemClickListener {

    private static final String TAG = "EditCardActivity";
    private RecyclerView recyclerView;
    private EditCardAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private ItemTouchCallBack callBack;

    private List<Integer> cardOrderList = new ArrayList<>();
    private List<Integer> cardVisibilityList = new ArrayList<>();

    private String cardOrder;
    private String cardVisibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editcard);
        initView();

    }

    private void initView() {
        initTitleBar(R.string.fragment_main_tv_edit_card);
        recyclerView = findViewById(R.id.edit_card_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EditCardAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // initData runs after the adapter is created so its setters can receive the lists; the
        // touch callback is then built around that same adapter.
        initData();
        callBack = new ItemTouchCallBack(this, adapter);
        itemTouchHelper = new ItemTouchHelper(callBack);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The adapter forwards each drag-handle touch to startDragItem through this listener.
        adapter.setDraglistener(this);
    }

    private void initData() {
        cardOrder = SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.CARD_ORDER);
        cardVisibility = SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.CARD_VISIBILITY);
        // With no saved order both lists stay empty, and the adapter shows no rows.
        if (cardOrder != null && cardOrder.length() > 0) {
            for (int i = 0; i < cardOrder.length(); i++) {
                // Position i of the order string holds a card type digit, and position i of the
                // visibility string holds 1 or 0 for that card, so the visibility string must be
                // at least as long as the order string. Example: order "132" and visibility "110"
                // give [1,3,2] and [1,1,0].
                int visibleCard = cardVisibility.charAt(i) - '0';
                int orderCard = cardOrder.charAt(i) - '0';
                cardVisibilityList.add(visibleCard);
                cardOrderList.add(orderCard);
            }
        }
        adapter.setCardOrderSource(cardOrderList);
        adapter.setCardVisibilitySource(cardVisibilityList);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.head_left_iv) {
            finish();
        }
    }

    @Override
    public void startDragItem(RecyclerView.ViewHolder holder) {
        // ItemTouchCallBack disables long-press dragging, so this call is the only way a drag
        // begins.
        itemTouchHelper.startDrag(holder);
    }

    /**
     * Left empty because the adapter has already rewritten preferences and refreshed its own lists
     * before it calls this.
     */
    @Override
    public void onItemClick(int position) {

    }
}
