package com.sybefen.plugin.trainhelper.docpreview;

/**
 * Marker interface with no members.
 */
public abstract interface DocPreviewInterface
{
}
