package com.ixnevex.fc.android.elive.pojo

/**
 * An item of the live details list (introduction, image-text)
 */
interface LiveInfoInterface
