/*
 * Shows one EditText per hint and keeps what the user types in the texts list at the same index,
 * so getTexts returns the edited values. The row count comes from hints. Each holder gets one
 * InvoiceTextWatcher when it is created, and the watcher writes every change back to texts. The
 * static resources field is set in the constructor and read by InvoiceViewHolder, so an adapter
 * must exist before a holder is built.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.util.List;

public class InvoiceEditAdapter extends RecyclerView.Adapter{
	private List<String> hints;
	private List<String> texts;
	private Context context;
	private ItemClickListener clickListener = null;
	/**
	 * Static, so it holds the ResourceHelper of the most recently built adapter.
	 */
	private static ResourceHelper resources;
	private ItemLongClickListener longClickListener;
	

	public InvoiceEditAdapter(Context context,List<String> hints,List<String> texts) {
		this.context = context;
		resources = ResourceHelper.getInstance(context);
		this.texts = texts;
		this.hints = hints;
	}

	public InvoiceViewHolder createHolder(ViewGroup parent, int viewType) {
		final View itemView = LayoutInflater.from(parent.getContext()).inflate(
				resources.getLayoutResId("adapter_invoice_edit"), parent, false);
		InvoiceViewHolder recycleViewHolder = new InvoiceViewHolder(itemView);
		// One watcher per holder, added when it is created, so binding again adds none.
		recycleViewHolder.editText.addTextChangedListener(new InvoiceTextWatcher(recycleViewHolder));
		return recycleViewHolder;

	}
	
	 /**
	  * Returns the live list that the watchers write into, not a copy.
	  */
	 public List<String> getTexts(){
		 return this.texts;
	 }

	public void bindHolder(final InvoiceViewHolder holder, int position) {
		holder.editText.setHint(hints.get(position));
		// The holder's watcher writes every edit into texts. texts must therefore be non-null and
		// at least as long as hints before the user types.
		if(texts!=null){
			// setText triggers the holder's watcher, which writes the same value back into texts
			// at this position.
			holder.editText.setText(texts.get(position));
		}
		
		// Listeners are attached only if they were set before the row was bound.
		if (clickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
				}
			});
		}
		if (longClickListener != null) {
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					longClickListener.onItemLongClick(holder.itemView,holder.getLayoutPosition());
					return true;
				}
			});
		}
		
	}
	
	class InvoiceTextWatcher implements TextWatcher{  
		
		private InvoiceViewHolder holder;

		public InvoiceTextWatcher(InvoiceViewHolder holder){
			this.holder = holder;
		}

        @Override  
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
              
        }  

        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
              
        }  

        @Override  
        public void afterTextChanged(Editable s) {  
        	// Writes to the holder's current adapter position, not the one from bind time, so a
        	// recycled holder updates the row it now shows.
        	texts.set(holder.getAdapterPosition(), holder.editText.getText().toString());
        }  
    } 

	public static class InvoiceViewHolder extends RecyclerView.ViewHolder {
		EditText editText;
		public InvoiceViewHolder(View view) {
			super(view);
			editText = (EditText) view.findViewById(resources.getIdResId("et_adapter_invoice_edit"));
		}
	}

	@Override
	public int getItemCount() {
		// hints must be non-null; its size sets the row count.
		return hints.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((InvoiceViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public interface ItemClickListener {
		public void onItemClick(View view, int position);
	}
	
	public interface ItemLongClickListener {
		public void onItemLongClick(View view,int position);
	}
}
