package qsbk.app.core.presenter

/**
 * 占位item
 */
class FootCellBean
