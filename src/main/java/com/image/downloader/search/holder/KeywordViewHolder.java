/*
 * Binds a keyword association row, showing its text and a history marker, and routes taps on the
 * row or on its add button to a KeywordActionListener taken from the holder's attached data.
 */
package com.image.downloader.search.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chk.goo.lib.recycler.DataHolder;

import com.image.downloader.R;
import com.image.downloader.search.model.bean.KeywordAssociation;

public class KeywordViewHolder extends DataHolder<KeywordAssociation> implements View.OnClickListener {
    
    private final ImageView historyFlag;
    private final TextView associationText;
    
    public KeywordViewHolder(View itemView) {
        super(itemView);
        
        historyFlag = itemView.findViewById(R.id.iv_history_flag);
        associationText = itemView.findViewById(R.id.tv_association);
    
        // Both the button and the whole row share one handler, which tells them apart by the view
        // passed in.
        View addButton = itemView.findViewById(R.id.btn_add_text);
        addButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        KeywordActionListener clickListener = getData();
        KeywordAssociation item = getItem();
        // Clicks before an item is bound or without an attached listener are ignored.
        if (clickListener == null || item == null) return;
        
        if (v == itemView) {
            clickListener.onItemClick(item);
        } else if (v.getId() == R.id.btn_add_text) {
            clickListener.onAddClick(item);
        }
    }
    
    @Override
    public void onItemBound() {
        KeywordAssociation item = getItem();
        associationText.setText(item.text);
        // INVISIBLE rather than GONE keeps the marker's space in the layout for non-history rows.
        historyFlag.setVisibility(item.isHistory ? View.VISIBLE : View.INVISIBLE);
    }
    
    public interface KeywordActionListener {
        
        void onItemClick(KeywordAssociation item);
    
        void onAddClick(KeywordAssociation item);
    }
}
