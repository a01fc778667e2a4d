// Stand-in for the program's backend (the real server can't be had): Kaspi QR payments and registration requests.
/*
 * Kaspi QR is an outside payment provider and is not rebuilt: POST /api/payments/kaspi/qr keeps a
 * payment record in the organization's store and answers it unpaid (status PENDING, sandbox);
 * GET /api/payments/kaspi/{paymentId} reads it back, still unpaid — nothing here ever confirms it,
 * so GET /api/payments/kaspi/{paymentId}/receipt answers 409.
 * POST /registration-requests {email, subject, message}: receiver of the program's company
 * registration message (sendEmailViaGoogleScript); GET /registration-requests (X-Admin-Token) lists them.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable

@Serializable
class KaspiQrBody(val amountTenge: Long, val receiptId: String = "", val branchId: String = "")

@Serializable
class KaspiQrPaymentAnswer(
    val id: String,
    val organizationId: String,
    val branchId: String,
    val receiptId: String,
    val amountTenge: Long,
    val qrPayload: String,
    val status: String,
    val paid: Boolean,
    val sandbox: Boolean,
    val createdAt: Long,
)

@Serializable
class RegistrationBody(val email: String = "", val subject: String = "", val message: String = "")

@Serializable
class RegistrationAnswer(val id: String, val email: String, val subject: String, val message: String, val receivedAt: Long)

fun Route.paymentRoutes(stub: StubBackend) {
    post("/api/payments/kaspi/qr") {
        val session = call.session(stub)
        val body = call.receive<KaspiQrBody>()
        if (body.amountTenge <= 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "amountTenge must be positive")
        val payment = stub.locked {
            val id = stub.newId("kaspi")
            KaspiQrPaymentAnswer(
                id = id, organizationId = session.organizationId, branchId = body.branchId.ifBlank { session.activeBranchId },
                receiptId = body.receiptId, amountTenge = body.amountTenge, qrPayload = "kaspi-qr-stand-in:$id",
                status = "PENDING", paid = false, sandbox = true, createdAt = stub.now(),
            ).also { stub.store(session.organizationId).table<KaspiQrPaymentAnswer>("kaspiPayments")[id] = it }
        }
        call.respond(payment)
    }

    get("/api/payments/kaspi/{paymentId}") {
        val session = call.session(stub)
        val payment = stub.locked { stub.store(session.organizationId).table<KaspiQrPaymentAnswer>("kaspiPayments")[call.parameters["paymentId"]] }
            ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "payment not found")
        call.respond(payment)
    }

    get("/api/payments/kaspi/{paymentId}/receipt") {
        val session = call.session(stub)
        stub.locked { stub.store(session.organizationId).table<KaspiQrPaymentAnswer>("kaspiPayments")[call.parameters["paymentId"]] }
            ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "payment not found")
        stubError(HttpStatusCode.Conflict, "CONFLICT", "payment is not confirmed by the provider")
    }

    post("/registration-requests") {
        val body = call.receive<RegistrationBody>()
        if (body.email.isBlank() || body.message.isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "email and message are required")
        val request = stub.locked {
            StubRegistrationRequest(stub.newId("reg"), body.email, body.subject, body.message, stub.now()).also { stub.registrationRequests += it }
        }
        call.respond(RegistrationAnswer(request.id, request.email, request.subject, request.message, request.receivedAt))
    }

    get("/registration-requests") {
        call.requireAdmin(stub)
        call.respond(stub.locked { stub.registrationRequests.map { RegistrationAnswer(it.id, it.email, it.subject, it.message, it.receivedAt) } })
    }
}
