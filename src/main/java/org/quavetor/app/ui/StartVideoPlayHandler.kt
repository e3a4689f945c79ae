/*
 * Starts the video player with the fragment's disclose. A null activity throws.
 */
package org.quavetor.app.ui

class StartVideoPlayHandler(private val fragment: DiscloseDetailFragment){
    operator fun invoke(){
        VideoPlayActivity.start(fragment.activity!!, fragment.disclose)
    }
}
