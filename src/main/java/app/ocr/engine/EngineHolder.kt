/*
 * Factory that keeps the concrete renderer type out of callers: create returns a RenderManagerImpl
 * for the given context and analyzer.
 */
package app.ocr.engine

import android.content.Context
import app.ocr.Analyzer
import render.RenderManager
import render.RenderManagerImpl

class EngineHolder {

    companion object Factory {
        fun create(context: Context, analyzer: Analyzer): RenderManager {
            return RenderManagerImpl(context, analyzer)
        }
    }
}
