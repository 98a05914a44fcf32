/*
 * Runs libGDX code in tests without a window or graphics device. start wraps the listener so that
 * its create() first gets fixed-size graphics and a GL20 proxy that draws nothing, and the test
 * thread blocks until that create() is done. onGdx and await then run checks on the application's
 * thread and hand results or errors back to the test thread. HeadlessApp ties start and stop to
 * the life of a test class.
 */
package io.github.lorlevio.solitaire

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.graphics.GL20
import ktx.async.KtxAsync
import org.junit.rules.ExternalResource
import java.lang.reflect.Proxy
import java.nio.IntBuffer
import java.nio.file.Paths
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Test support: libGDX's headless backend gives Gdx.app and Gdx.files. For the table it adds a
 * screen of a given size and a stand-in for the renderer (a device): GL calls draw nothing, every
 * shader compiles and every frame buffer is complete, so the game's own code runs as on a phone.
 */
object Headless {
    /**
     * Ids start at 1, so glGen and glCreate calls never return 0, which GL treats as no object.
     */
    private val ids = AtomicInteger(1)

    private val gl: GL20 = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
        when (method.name) {
            "glGetShaderiv", "glGetProgramiv" -> {
                // Queries for compile or link status write 1 into the buffer; every other queried
                // parameter gets 0.
                val status = args[1] == GL20.GL_COMPILE_STATUS || args[1] == GL20.GL_LINK_STATUS
                (args[2] as IntBuffer).put(0, if (status) 1 else 0)
                null
            }
            "glCheckFramebufferStatus" -> GL20.GL_FRAMEBUFFER_COMPLETE
            "glGetShaderInfoLog", "glGetProgramInfoLog" -> ""
            "glGetString" -> "2.0"
            else -> when (method.returnType) {
                // Integer results are fresh ids for glGen and glCreate calls and 0 for everything
                // else. Void methods and object-returning methods not listed above get null.
                Int::class.javaPrimitiveType -> if (method.name.startsWith("glGen") || method.name.startsWith("glCreate")) ids.getAndIncrement() else 0
                Boolean::class.javaPrimitiveType -> false
                Float::class.javaPrimitiveType -> 0f
                else -> null
            }
        }
    } as GL20

    /**
     * Starts [listener] (by default one that only starts ktx's coroutines, as AppEnv does) on a
     * headless application with a [width]×[height] screen and returns once its create() has run on
     * the application's thread.
     */
    fun start(listener: ApplicationListener = object : ApplicationAdapter() {
        override fun create() = KtxAsync.initiate()
    }, width: Int = 720, height: Int = 1280): HeadlessApplication {
        val created = CompletableFuture<Unit>()
        // Every listener method is forwarded unchanged except create, which first installs the
        // graphics and GL.
        val app = HeadlessApplication(object : ApplicationListener by listener {
            override fun create() {
                Gdx.graphics = object : MockGraphics() {
                    override fun getWidth() = width
                    override fun getHeight() = height
                    override fun getBackBufferWidth() = width
                    override fun getBackBufferHeight() = height
                    // A fixed delta of 1/60 s per frame makes time-based game code advance the
                    // same way on every run.
                    override fun getDeltaTime() = 1 / 60f
                }
                Gdx.gl = gl
                Gdx.gl20 = gl
                // An error in create() is handed to the waiting test thread instead of being lost
                // on the application's thread.
                try {
                    listener.create()
                    created.complete(Unit)
                } catch (e: Throwable) {
                    created.completeExceptionally(e)
                }
            }
        }, HeadlessApplicationConfiguration().apply {
            updatesPerSecond = 60
            // Preferences stay in the working folder (the build's), not in the user's home.
            preferencesDirectory = Paths.get(System.getProperty("user.home")).relativize(Paths.get("prefs").toAbsolutePath()).toString()
        })
        // Throws TimeoutException after 30 s, or ExecutionException wrapping create's error.
        created.get(30, TimeUnit.SECONDS)
        return app
    }

    /** Runs [block] on the application's thread and returns its result. */
    fun <T> onGdx(block: () -> T): T {
        val result = CompletableFuture<T>()
        Gdx.app.postRunnable {
            try {
                result.complete(block())
            } catch (e: Throwable) {
                result.completeExceptionally(e)
            }
        }
        // An error thrown by block comes back here as an ExecutionException.
        return result.get(30, TimeUnit.SECONDS)
    }

    /** Waits until [condition], checked on the application's thread, holds. */
    fun await(seconds: Long = 20, condition: () -> Boolean) {
        // Each check is a full trip through onGdx, followed by a 20 ms sleep. With the default of
        // 20 seconds, check throws IllegalStateException after 20000 ms.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!onGdx(condition)) {
            check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
            Thread.sleep(20)
        }
    }

    fun stop(app: HeadlessApplication) {
        // exit() only asks the loop to stop. The 100 ms sleep gives it time to finish, without
        // joining its thread.
        app.exit()
        Thread.sleep(100)
    }
}

/** A class rule: the plain headless application of [Headless.start] while a test class runs. */
class HeadlessApp : ExternalResource() {
    private lateinit var app: HeadlessApplication

    /**
     * A fresh application with the default listener is started before the class's first test and
     * stopped after its last.
     */
    override fun before() {
        app = Headless.start()
    }

    override fun after() = Headless.stop(app)
}
