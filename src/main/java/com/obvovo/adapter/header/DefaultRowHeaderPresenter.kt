package com.obvovo.adapter.header

import com.obvovo.R

/**
 * Header of the rows with no title of their own (an empty line unless the row has a header item).
 */
class DefaultRowHeaderPresenter : SingleTextItemHeader(R.layout.default_row_header)
