package com.weltetor.epower.debug

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.didi.thanos.cf.RouteUtil
import com.weltetor.epower.EnvSet
import com.weltetor.epower.databinding.ActivityServerSwitchBinding
import com.weltetor.epower.net.ApiUrlFactory

/**
 * Debug page for the server environment: shows the app version, the current mode and each
 * environment's API host, and switches EnvSet's mode (1 online, 2 sandbox/pre, 3 test, 4 dev).
 * Parts set up at start (login, upgrade, Apollo...) pick the new mode up on the next start.
 */
class ServerSwitchActivity : AppCompatActivity() {

  private val binding by lazy { ActivityServerSwitchBinding.inflate(layoutInflater) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)

    binding.versionInfo.text = "版本：" + packageManager.getPackageInfo(packageName, 0).versionName
    binding.onlineApiContentDc.text = "online：" + ApiUrlFactory.ONLINE_URL_API
    binding.sandboxApiContentDc.text = "sandbox：" + ApiUrlFactory.SANDBOX_URL_API
    binding.testApiContentDc.text = "test：" + ApiUrlFactory.TEST_URL_API
    binding.devApiContentDc.text = "dev：" + ApiUrlFactory.DEV_URL_API

    binding.switchOnlineButton.setOnClickListener { switchTo(EnvSet.MODE_ONLINE) }
    binding.switchSandboxButton.setOnClickListener { switchTo(MODE_SANDBOX) }
    binding.switchTestButton.setOnClickListener { switchTo(MODE_TEST) }
    binding.switchDevButton.setOnClickListener { switchTo(MODE_DEV) }
    binding.btnThanosTest.setOnClickListener { RouteUtil.jump(this, THANOS_TEST_URL) }

    showMode()
  }

  private fun switchTo(mode: Int) {
    EnvSet.getInstance().serverMode = mode
    showMode()
    Toast.makeText(this, "已切换到 " + modeName(mode) + "，重启应用后全部生效", Toast.LENGTH_LONG).show()
  }

  private fun showMode() {
    binding.currentMode.text = "当前环境：" + modeName(EnvSet.getInstance().serverMode)
  }

  private fun modeName(mode: Int): String {
    return when (mode) {
      MODE_SANDBOX -> "sandbox"
      MODE_TEST -> "test"
      MODE_DEV -> "dev"
      else -> "online"
    }
  }

  companion object {
    private const val MODE_SANDBOX = 2
    private const val MODE_TEST = 3
    private const val MODE_DEV = 4

    /** A Thanos page of the test set; without the Thanos engine it opens as an H5 page. */
    private const val THANOS_TEST_URL = "https://service.example/h5/pages/thanos-test/index.html"
  }
}
