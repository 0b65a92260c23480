/*
 * List adapter that shows one XuGamepadItemView per gamepad, with the gamepad's name and whether
 * key mapping is enabled, and marks at most one row with its point indicator. Row views are built
 * lazily in getView and cached by position; setGamepads clears the cache so rows are rebuilt for
 * the new list.
 */
package com.gallero.joystick;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class XuGamepadItemAdpter extends BaseAdapter{
	
	private final String tag = "XuGamepadItemAdpter"; 
	private ArrayList<XuGamepad> gamepads;
	private ArrayList<XuGamepadItemView> itemViews;
	private Context context;
	private float scale;
	
	public XuGamepadItemAdpter(Context context, float scale){
		this.context = context;
		this.scale = scale;
		itemViews = new ArrayList<XuGamepadItemView>();
	}
	
	public void setGamepads(ArrayList<XuGamepad> gamepads){
		if(itemViews != null) itemViews.clear();
		this.gamepads = gamepads;
	}

	@Override
	public int getCount() {
		// setGamepads must be called first, as gamepads is null until then.
		return gamepads.size() ; 
	}

	@Override
	public Object getItem(int pos) {		
		// Returns the position itself, not the gamepad.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		
		return pos;
	}
	
	public void setSelectedPosition(int pos){
		
		// -1 hides every indicator; a position past the views built so far changes nothing.
		if(pos == -1) for(int i=0; i < itemViews.size(); i++) itemViews.get(i).setPointVisible(false);		
		else if(itemViews.size() > pos){
			itemViews.get(pos).setPointVisible(true);	
		
		    for(int i=0; i < itemViews.size(); i++) if(i != pos) itemViews.get(i).setPointVisible(false);		      
		}
		
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGp) {
		
		// Item views are created once, in order up to pos, and reused by position
		while(itemViews.size() <= pos){
			int i = itemViews.size();
			XuGamepadItemView v = new XuGamepadItemView(context, scale, i);
			// Name and pair state are read once at creation; later changes show only after
			// setGamepads clears the cache.
			v.setName(gamepads.get(i).getName());
			v.setPairState(gamepads.get(i).isKeyMapEnabled());
			itemViews.add(v);
			
		}
		
		// The recycled view argument is ignored in favour of the cached view.
		return itemViews.get(pos).getView();
	}
}
