/* Stand-in for NewPipeExtractor's exceptions: see stubs/newpipe/Extractor.kt. */
package org.schabi.newpipe.extractor.exceptions

/**
 * Only a message constructor here; the library's ExtractionException also takes a cause, alone or
 * with a message.
 */
open class ExtractionException(message: String?) : Exception(message)
open class ParsingException(message: String?) : ExtractionException(message)
open class ContentNotAvailableException(message: String?) : ParsingException(message)
class ContentNotSupportedException(message: String?) : ParsingException(message)
class ReCaptchaException(message: String?, val url: String) : ExtractionException(message)
class AccountTerminatedException(message: String?) : ContentNotAvailableException(message)
class AgeRestrictedContentException(message: String?) : ContentNotAvailableException(message)
class GeographicRestrictionException(message: String?) : ContentNotAvailableException(message)
class PaidContentException(message: String?) : ContentNotAvailableException(message)
class PrivateContentException(message: String?) : ContentNotAvailableException(message)
class SignInConfirmNotBotException(message: String?) : ContentNotAvailableException(message)
class UnsupportedContentInCountryException(message: String?) : ContentNotAvailableException(message)
