package com.obvovo.adapter.header

import com.obvovo.R

/**
 * Header of the detail page's rows: the row title.
 */
class TitleRowHeaderPresenter : SingleTextItemHeader(R.layout.title_row_header)
