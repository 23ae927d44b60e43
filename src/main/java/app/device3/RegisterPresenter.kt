package app.device3

import app.base.BasePresenter

class RegisterPresenter(kind: Int, flag: Boolean) : BasePresenter(kind, flag)
