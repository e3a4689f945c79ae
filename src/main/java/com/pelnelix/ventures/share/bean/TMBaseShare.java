package com.pelnelix.ventures.share.bean;

import java.io.Serializable;

/**
 * What is shared; handed to LoginActivity as the "share_param" extra.
 */
public class TMBaseShare implements Serializable {
}
