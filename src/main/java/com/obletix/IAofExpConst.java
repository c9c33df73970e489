package com.obletix;

/**
 * Constants interface of the expanders (IExpander extends it). The expanders take every constant
 * they use from IAofExpander or declare it themselves, so it holds none.
 */
interface IAofExpConst {
}
