package app.device3

import app.presenter.BasePresenter

class RegisterPresenter(kind: Int, flag: Boolean) : BasePresenter(kind, flag)
