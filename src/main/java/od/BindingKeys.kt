package od

/** Layout variable keys of the hand-written bindings (data binding's BR ids). */
object BindingKeys {
    const val viewModel = 1
}
