/*
 * Caches a list row's section header views, looked up once by id and kept as the view's tag for
 * reuse.
 */
package com.taldedor.quantro.view.options;

import android.view.View;
import android.widget.TextView;

import com.taldedor.quantro.R;

class SectionHeaderHolder {
	
	/**
	 * Starts at -1 and is set to the section the header currently shows.
	 */
	int         sectionIndex;
	View        header;
	View        topSpacer;
	TextView    headerText;
	
	public SectionHeaderHolder(View view) {
		sectionIndex = -1;
		header = view.findViewById(R.id.quantro_list_item_header);
		topSpacer = view.findViewById(R.id.quantro_list_item_header_top_spacer);
		headerText = (TextView)view.findViewById(R.id.quantro_list_item_header_text);
	}
	
}
