package com.zenbefen.android.lib_architecture.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.LanguageUtils
import java.lang.reflect.ParameterizedType

/**
 * Base of the app's pages: sets the layout through its binding [VB], makes the page's view model
 * [VM], hands the binding its variables, then lets the page register with the framework and set
 * up its views.
 */
abstract class BaseMvvmActivity<VB : ViewDataBinding, VM : ViewModel> : FragmentActivity() {

    lateinit var binding: VB

    lateinit var mViewModel: VM

    abstract fun getLayoutId(): Int

    abstract fun getViewModelClass(): Class<VM>

    abstract fun initView()

    /** Layout variables by their binding key. */
    open fun getBindingVariable(): Map<Int, Any> = emptyMap()

    /** Draws the page under a transparent status bar. */
    open fun isImmersiveStatusBar(): Boolean = true

    open fun bindViewModel() {
        getBindingVariable().forEach { (key, value) -> binding.setVariable(key, value) }
    }

    /** Recreates the page when the app's language changes. */
    open fun registerFramework() {
        LanguageUtils.getLanguageChangedLiveData().observe(this) { changed ->
            if (changed == true) {
                LanguageUtils.getLanguageChangedLiveData().value = false
                recreate()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isImmersiveStatusBar()) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
        mViewModel = ViewModelProvider(this).get(getViewModelClass())
        binding = DataBindingUtil.setContentView(this, getLayoutId(), bindingClass())
        bindViewModel()
        registerFramework()
        initView()
    }

    /** The page's binding class, the first type argument it gives this base. */
    @Suppress("UNCHECKED_CAST")
    private fun bindingClass(): Class<VB> {
        var page: Class<*> = javaClass
        while (page.superclass != BaseMvvmActivity::class.java) {
            page = page.superclass
        }
        return (page.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VB>
    }
}
