package com.obvovo.adapter.header

import com.obvovo.R

/**
 * Header of the main tab's rows.
 */
class GridRowHeaderPresenter : SingleTextItemHeader(R.layout.grid_row_header)
